/*
 * Hosts the step that sets a new pay password: launch carries the token from SMS verification as
 * an intent extra, and onCreate passes the extras to a new PayPasswordSetFragment as its
 * arguments.
 */
package cn.solnetro.base.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.activity.BaseTitleActivity;

public class PayPasswordSetActivity extends BaseTitleActivity {
    public static void launch(Context context, String token) {
        Intent intent = new Intent(context, PayPasswordSetActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the caller is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // PayPasswordSetFragment.readToken reads this "token" key.
        intent.putExtra("token", token);
        context.startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "支付密码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment = (BaseFragment) Fragment.instantiate(this, PayPasswordSetFragment.class.getName(), getIntent().getExtras());
        replaceFragment(contentFragment);
    }
}
