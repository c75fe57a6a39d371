/*
 * Hosts PayQRCodeFragment for order payment; start() packs the order id, amount and pay type under
 * the "order", "price" and "type" keys that the fragment's loadArguments reads.
 */
package cn.solnetro.base.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.activity.BaseTitleActivity;

/**
 * 扫码支付
 */
public class PayQRCodeActivity extends BaseTitleActivity {

    public static void start(Activity activity, String orderId, String amount, String payType) {
        Intent intent = new Intent(activity, PayQRCodeActivity.class);
        intent.putExtra("order", orderId);
        intent.putExtra("price", amount);
        intent.putExtra("type", payType);
        activity.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "订单付款";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFitsSystemWindow(false);
        // The launching intent's extras become the fragment's arguments.
        contentFragment = (BaseFragment) Fragment.instantiate(this, PayQRCodeFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go straight to the content fragment without calling the superclass.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }

}
