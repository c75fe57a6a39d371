/*
 * Shows the result of a successful recharge using the "type" and "amount" extras put on the intent
 * by RechargeActivity's pay receiver. The amount is shown after a yuan sign, and the type label is
 * shown as given.
 */
package cn.solnetro.branch.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;

import com.umeng.analytics.MobclickAgent;

public class RechargeSuccessActivity extends BaseTitleActivity {
    @Override
    protected String getPageTitle() {
        return "账户充值";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        FrameLayout resourceContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        resourceContainer.addView(View.inflate(this, R.layout.activity_recharge_success, null));
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        String amount = intent.getStringExtra("amount");
        TextView typeView = (TextView) findViewById(R.id.tv_type);
        TextView amountView = (TextView) findViewById(R.id.tv_amount);
        typeView.setText(type);
        // The amount is shown exactly as typed on the recharge screen, with no formatting.
        amountView.setText("￥" + amount);
        // Only closes this screen; RechargeActivity already finished itself before starting this
        // one, so it does not return to the recharge form.
        findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Page tracking is paired with onPause under the same page name.
        MobclickAgent.onPageStart("充值成功页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("充值成功页面");
    }
}
