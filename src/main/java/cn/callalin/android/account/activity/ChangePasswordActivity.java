/*
 * Lets a signed-in user replace their password. The old and new values are read from two fields,
 * checked locally, then sent by a background task through ChangePasswordApi. afterViews closes the
 * screen at once if nobody is signed in; otherwise it asks for the keyboard on the old-password
 * field. When the request returns without throwing, the task sets RESULT_OK and finishes the
 * activity, handing the result back to whichever screen started it for a result.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.ChangePasswordApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

/**
 * change user password
 */
@ContentView(resName = "account__activity_change_password")
public class ChangePasswordActivity extends BaseAccountActivity {
    @ViewById(resName = "title_bar_center")
    private TextView titleView;
    @ViewById(resName = "new_password")
    private EditText newPasswordEdit;
    @ViewById(resName = "old_password")
    private EditText oldPasswordEdit;
    @SystemService
    private InputMethodManager inputMethodManager;

    @AfterViews
    public void afterViews() {
        if (AccountManager.getInstance().getCurrentUser() == null) {
            DialogUtils.showToast("只有登录用户才可以修改密码");
            finish();
        } else {
            // The keyboard is requested 500 ms after the views are bound, not immediately, and
            // only on the branch where a user is signed in.
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(oldPasswordEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500L);
            titleView.setText("更改密码");
        }
    }

    @Click(resName = {"new_password_eye", "btn_ok", "old_password_clear", "title_bar_left"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            submitNewPassword();
        } else if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.old_password_clear) {
            oldPasswordEdit.setText("");
        } else if (id == R.id.new_password_eye) {
            togglePasswordVisible(newPasswordEdit);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and stops: empty old
     * password, empty new password, new password under 6 characters, then over 20. For example, a
     * 5-character new password gets the minimum-length toast, while any length from 6 to 20
     * inclusive starts the task. The old password gets no length check.
     */
    private void submitNewPassword() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        if (StringUtils.isEmpty(oldPassword)) {
            DialogUtils.showToast("请输入原密码");
        } else if (StringUtils.isEmpty(newPassword)) {
            DialogUtils.showToast("请输入新密码");
        } else if (newPassword.length() < 6) {
            DialogUtils.showToast("密码长度不能少于6位");
        } else if (newPassword.length() > 20) {
            DialogUtils.showToast("密码长度不能大于20位");
        } else {
            AsyncExecutor.execute(new ChangePasswordTask(this, oldPassword, newPassword));
        }
    }

    @Override
    public String getStatName() {
        return "修改密码";
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity only through getActivity() from AccountApiTask.
     */
    private static class ChangePasswordTask extends AccountApiTask {
        private ChangePasswordApi api = new ChangePasswordApi();
        private String oldPassword;
        private String newPassword;

        public ChangePasswordTask(ChangePasswordActivity activity,
                                  String oldPassword, String newPassword) {
            super(activity, "修改密码");
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public void onSuccess(Object result) {
            onPasswordChanged((Boolean) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return changePassword();
        }

        /**
         * Returns true whenever the API call returns normally, and failures arrive as the declared
         * exceptions instead, so onSuccess only ever receives true.
         */
        public Boolean changePassword() throws ApiException, HttpException, InternalException {
            api.changePassword(oldPassword, newPassword);
            return true;
        }

        /**
         * The cast relies on the constructor having been given a ChangePasswordActivity. Setting
         * RESULT_OK before finish lets the starting screen react; AccountSafeActivity, for
         * example, refreshes on any OK result.
         */
        public void onPasswordChanged(Boolean result) {
            if (result != null && result) {
                ChangePasswordActivity activity = (ChangePasswordActivity) getActivity();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }
}
