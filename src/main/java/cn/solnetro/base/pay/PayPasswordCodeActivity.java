/*
 * Hosts the forgot-password step: launch passes the phone number as an intent extra, and onCreate
 * hands all extras to a new PayPasswordCodeFragment as its arguments.
 */
package cn.solnetro.base.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.activity.BaseTitleActivity;

public class PayPasswordCodeActivity extends BaseTitleActivity {
    public static void launch(Context context, String phone) {
        Intent intent = new Intent(context, PayPasswordCodeActivity.class);
        // Non-Activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "忘记密码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the extras here matters, because PayPasswordCodeFragment reads "phone" from its
        // arguments without checking them for null.
        contentFragment = (BaseFragment) Fragment.instantiate(this, PayPasswordCodeFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);
    }
}
