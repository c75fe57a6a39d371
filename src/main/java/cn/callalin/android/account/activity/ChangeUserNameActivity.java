/*
 * Hosts ChangeUsernameFragment on a titled screen where the Back key does nothing, and when the
 * screen is destroyed it copies the account's current avatar and nickname into the user info it
 * was launched with and saves that record. start() puts the UserInfoResponse into the intent under
 * the key that onCreate reads back, so callers should launch through start(). When no info was
 * passed, onDestroy saves nothing.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;

public class ChangeUserNameActivity extends BaseTitleActivity {

    private UserInfoResponse userInfo;

    public static void start(Context context, UserInfoResponse userInfoResponse) {
        Intent intent = new Intent(context, ChangeUserNameActivity.class);
        intent.putExtra("extra.user.info.response", userInfoResponse);
        // A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
        // is added for startActivity to work from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replaceFragment(
                Fragment.instantiate(this, ChangeUsernameFragment.class.getName())
        );
        getTitleView().addLeftView(new View(this), null);

        Intent intent = getIntent();
        if (intent != null) {
            this.userInfo = (UserInfoResponse) intent.getSerializableExtra("extra.user.info.response");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The avatar and nickname are read from the account manager at teardown, so whatever it
        // holds when the screen closes is what gets saved.
        if (userInfo != null) {
            AuthUser currentUser = AccountManager.getInstance().getCurrentUser();
            userInfo.setAvatar(currentUser.getAvatar());
            userInfo.setNickname(currentUser.getNickname());
            AccountHelper.saveUser(userInfo);
        }
    }

    @Override
    protected String getPageTitle() {
        return "设置头像和昵称";
    }

    @Override
    public void onBackPressed() {
        // 在完善信息页不执行 back
    }
}
