/*
 * Shows a full-screen red-envelope notice whose title, subtitle, amount and description arrive as
 * intent extras set by the static start method. The close icon and any touch that no view consumes
 * both dismiss the screen, while tapping the root layout opens account details and then dismisses
 * it. Page visits are reported to the analytics SDK in onResume and onPause.
 */
package cn.solnetro.branch.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.ui.framework.activity.BaseFragmentActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.pay.activity.AccountDetailActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 红包页面
 */
public class RedEnvelopesActivity extends BaseFragmentActivity  implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelopes);
        bindViews();
    }

    /**
     * All four extras are optional, since start accepts null for any of them.
     */
    private void bindViews() {
        String title = getIntent().getStringExtra("title");
        String subtitle = getIntent().getStringExtra("subtitle");
        String amount = getIntent().getStringExtra("amount");
        String content = getIntent().getStringExtra("content");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvType = (TextView) findViewById(R.id.tv_type);
        TextView tvMoney = (TextView) findViewById(R.id.tv_money);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.activity_red_envelopes);
        myLayout.setOnClickListener(this);
        // Each field is set only when its extra is non-empty, so a missing value leaves the
        // layout's default text in place.
        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(title)) {
            tvTitle.setText(title);
        }
        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(subtitle)) {
            tvType.setText(subtitle);
        }
        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(amount)) {
            tvMoney.setText(amount);
        }
        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(content)) {
            tvDesc.setText(content);
        }
    }

    /**
     * 设置统计页面名称
     */
    @Override
    public String getStatName() {
        return "红包";
    }

    /**
     * Can be called from anywhere because it uses the application context instead of an Activity.
     */
    public static void start(String title, String subtitle, String amount, String content) {
        Intent intent = new Intent(cn.callalin.android.core.config.AppConfig.getApplication(), RedEnvelopesActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("amount", amount);
        intent.putExtra("content", content);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cn.callalin.android.core.config.AppConfig.getApplication().startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close: // 关闭
                finish();
                break;
            // Tapping the root layout opens AccountDetailActivity and then finishes, so going back
            // does not return to the envelope.
            case R.id.activity_red_envelopes: // 账户明细
                startActivity(new Intent(this, AccountDetailActivity.class));
                finish();
                break;
        }
    }


    // 友盟用户行为分析

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
