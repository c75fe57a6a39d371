/*
 * Hosts PayPasswordInputFragment with the launching intent's extras as its arguments and routes
 * the title bar's back button to the fragment's confirm(), so leaving returns the entered digits
 * as an OK result. finish() suppresses the transition animation.
 */
package cn.solnetro.base.pay.api;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.activity.BaseTitleActivity;
import cn.solnetro.base.common.view.TitleView;

/**
 * 扫码支付密码输入
 */
public class PayQRCodeInputActivity extends BaseTitleActivity {

    @Override
    protected String getTitleText() {
        return "保险订单付款";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment = (BaseFragment) Fragment.instantiate(this, PayPasswordInputFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);
        titleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onBackClick() {
                ((PayPasswordInputFragment) contentFragment).confirm();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void finish() {
        // overridePendingTransition takes effect only when called right after finish, so this
        // order matters.
        super.finish();
        // 禁用默认的过度动画
        overridePendingTransition(0, 0);
    }

}
