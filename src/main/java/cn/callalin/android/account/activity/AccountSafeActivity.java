/*
 * Shows the signed-in user's phone number and whether a password is set, and sends taps to the
 * phone-change, password-change or phone-validation screens. refreshAccountInfo rebuilds the
 * displayed values from the current AuthUser at three points: after view injection, when the
 * phone-changed broadcast arrives, and when a launched screen returns OK. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired on the
 * same field.
 */
package cn.callalin.android.account.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.framework.core.R;

/**
 * 账号安全首页
 */
@ContentView(resName = "account__activity_safe")
public class AccountSafeActivity extends BaseAccountActivity {
    @ViewById(resName = "title_bar_center")
    private TextView titleView;
    @ViewById(resName = "account_text")
    private TextView accountText;
    @ViewById(resName = "password_text")
    private TextView passwordText;

    /**
     * Kept as a single field instance so that onDestroy unregisters exactly the object that
     * onCreate registered.
     */
    private BroadcastReceiver phoneChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAccountInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getBroadcastManager().registerReceiver(phoneChangedReceiver,
                new IntentFilter("cn.callalin.android.account.ACTION_PHONE_CHANGED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.getBroadcastManager().unregisterReceiver(phoneChangedReceiver);
    }

    @AfterViews
    public void afterViews() {
        titleView.setText("账号安全");
        refreshAccountInfo();
    }

    /**
     * With no signed-in user nothing is written, so the views keep whatever text they last showed.
     */
    private void refreshAccountInfo() {
        AuthUser user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            accountText.setText(user.getPhone());
            if (user.isPasswordSet()) {
                passwordText.setText("已设置");
            } else {
                passwordText.setText("未设置");
            }
        }
    }

    @Click(resName = {"title_bar_left", "account", "password"})
    public void onClicked(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_bar_left) {
            finish();
        } else if (viewId == R.id.account) {
            AccountNavigator.launchChangePhone(this, 3);
        } else if (viewId == R.id.password) {
            // The password row picks its target from the current user: a set password opens the
            // change screen, no password opens phone validation, and with no user the tap does
            // nothing.
            AuthUser user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                if (user.isPasswordSet()) {
                    // 修改密码
                    AccountNavigator.launchChangePassword(this, 2);
                } else {
                    // 验证手机号
                    AccountNavigator.launchPhoneValidation(this, 1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The request code is not checked, so any launched screen
        // finishing with OK triggers a refresh, while a cancelled result leaves the display
        // unchanged.
        if (resultCode == -1) {
            refreshAccountInfo();
        }
    }

    @Override
    public String getStatName() {
        return "账号安全";
    }
}
