/*
 * Shows the result page shared by withdrawals and checkout payments. The amount, account and
 * optional type arrive as intent extras. A non-empty "type" marks a checkout payment: it replaces
 * the type label and switches the analytics page name between the payment and withdrawal names in
 * onResume and onPause. Both the textView6 click and secondary close the page.
 */
package cn.solnetro.branch.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 提现成功
 */
public class GetCashSuccessActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cash_success);

        Intent intent = getIntent();
        String account = intent.getStringExtra("account");
        String amount = intent.getStringExtra("amount");
        // "type" is sent only by the checkout flow; the withdraw flow leaves it out, so the
        // layout's default label stays.
        String type = intent.getStringExtra("type");

        TextView accountView = (TextView) findView(R.id.tv_account);
        TextView amountView = (TextView) findView(R.id.tv_amount);
        TextView typeView = (TextView) findView(R.id.tv_type);
        if(StringUtils.isNotEmpty(type)){
            typeView.setText(type);
        }

        // The checkout flow sends no account, so in that case the layout's default text is kept.
        if (!isBlank(account)) {
            accountView.setText(account);
        }

        // The amount is shown as it was sent, with a "￥" in front.
        amountView.setText("￥" + amount);

        // This button and secondary() do the same thing: each only finishes this page.
        findViewById(R.id.textView6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getStatName() {
        return super.getStatName() + "申请成功";
    }

    @Override
    public void secondary(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The type check is repeated in onPause, so each page start is closed with the same page
        // name.
        String type = getIntent().getStringExtra("type");
        if(StringUtils.isNotEmpty(type)){
            MobclickAgent.onPageStart("支付成功页面");
        }else{
            MobclickAgent.onPageStart("提现成功页面");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        String type = getIntent().getStringExtra("type");
        if(StringUtils.isNotEmpty(type)){
            MobclickAgent.onPageEnd("支付成功页面");
        }else{
            MobclickAgent.onPageEnd("提现成功页面");
        }
    }
}
