/*
 * Hosts PayPasswordInputFragment, forwarding the intent extras as its arguments.
 */
package cn.solnetro.base.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.activity.BaseFragmentActivity;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

public class PayPasswordInputActivity extends BaseFragmentActivity {
    @Override
    public String getStatName() {
        return "支付密码输入";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment = (BaseFragment) Fragment.instantiate(this, PayPasswordInputFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);
    }

    @Override
    public void onBackPressed() {
        // Back press returns RESULT_OK with an empty "password" extra rather than RESULT_CANCELED,
        // matching the close button in the fragment. Callers therefore detect a dismissal by the
        // empty string, not by the result code.
        Intent result = new Intent();
        result.putExtra("password", "");
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
