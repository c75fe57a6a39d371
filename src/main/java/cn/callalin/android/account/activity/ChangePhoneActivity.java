/*
 * Starts a phone-number change for a signed-in user. The current password, the new number and a
 * captcha answer are sent through ChangePhoneApi, and the server's CheckSmsResponse is handed to
 * ValidationActivity for the SMS step. The flow runs afterViews (guard, keyboard, appeal row,
 * captcha binding), then submitPhoneChange on confirm, then ChangePhoneTask in the background; on
 * success the task opens validation with request code 1106. Only when that validation returns
 * RESULT_OK does this screen pass RESULT_OK on to its own caller and close.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.ChangePhoneApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.data.CaptchaModel;
import cn.callalin.android.account.ui.CaptchaPresenter;
import cn.callalin.android.account.ui.CaptchaView;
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
 * change user phone
 */
@ContentView(resName = "account__activity_change_phone")
public class ChangePhoneActivity extends BaseAccountActivity {
    @ViewById(resName = "title_bar_center")
    private TextView titleView;
    @ViewById(resName = "username")
    private EditText usernameEdit;
    @ViewById(resName = "password")
    private EditText passwordEdit;
    @ViewById(resName = "captcha")
    private CaptchaView captchaView;
    @ViewById(resName = "appeal_qq_layout")
    private View appealQqLayout;
    @ViewById(resName = "appeal_qq")
    private TextView appealQqView;
    @SystemService
    private InputMethodManager inputMethodManager;

    /**
     * Created in afterViews only when a user is signed in; submitPhoneChange reads the captcha id
     * and code from it when it builds the task.
     */
    private CaptchaPresenter captchaController;
    /**
     * Read once from the account__appeal_qq string resource. When it is empty, the appeal row is
     * hidden and taps on it do nothing.
     */
    private String appealQq;

    @AfterViews
    public void afterViews() {
        if (AccountManager.getInstance().getCurrentUser() == null) {
            DialogUtils.showToast("只有登录用户才可以修改手机");
            finish();
        } else {
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(passwordEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 500L);
            titleView.setText("更换手机");
            appealQq = getResources().getString(R.string.account__appeal_qq);
            if (StringUtils.isEmpty(appealQq)) {
                appealQqLayout.setVisibility(View.GONE);
            } else {
                appealQqView.setText(appealQq);
            }
            captchaController = new CaptchaPresenter(captchaView);
            // The presenter is bound to a CaptchaModel that carries the change-phone captcha
            // request path.
            captchaController.bindModel(new CaptchaModel("/change-phone/request-captcha.htm"));
        }
    }

    @Click(resName = {"btn_ok", "title_bar_left", "password_clear", "username_clear", "appeal_qq_layout"})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left) {
            finish();
        } else if (id == R.id.btn_ok) {
            submitPhoneChange();
        } else if (id == R.id.password_clear) {
            passwordEdit.setText("");
        } else if (id == R.id.username_clear) {
            usernameEdit.setText("");
        } else if (id == R.id.appeal_qq_layout) {
            // Copying is best effort: any exception during the copy is swallowed, and the
            // confirmation toast appears only if setPrimaryClip returned normally.
            if (StringUtils.isNotEmpty(appealQq)) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("QQ", appealQq);
                    clipboardManager.setPrimaryClip(clipData);
                    DialogUtils.showToast("已复制QQ号");
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Only emptiness is checked here, password first and then the new number, with no format
     * check. The username field holds the new phone number, which is later passed to
     * ValidationActivity as the mobile.
     */
    private void submitPhoneChange() {
        String password = passwordEdit.getText().toString();
        String username = usernameEdit.getText().toString();
        if (StringUtils.isEmpty(password)) {
            DialogUtils.showToast("请输入密码");
        } else if (StringUtils.isEmpty(username)) {
            DialogUtils.showToast("请输入新手机号");
        } else {
            AsyncExecutor.execute(
                    new ChangePhoneTask(this, username, password,
                            captchaController.getCaptchaId(), captchaController.getCaptchaCode()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1106 matches the request code used in openValidation, so only a confirmed validation
        // closes this screen; any other result from validation keeps the form open for another
        // try.
        if (requestCode == 1106 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public String getStatName() {
        return "更换手机";
    }

    /**
     * Static nested task that sends the change request; on success it does not update the account
     * itself but forwards the server response to ValidationActivity.
     */
    private static class ChangePhoneTask extends AccountApiTask {
        private ChangePhoneApi api = new ChangePhoneApi();
        private String username;
        private String password;
        private String captchaId;
        private String captchaCode;

        public ChangePhoneTask(ChangePhoneActivity activity, String username, String password, String captchaCode, String captchaId) {
            super(activity, "提交数据");
            this.username = username;
            this.password = password;
            this.captchaCode = captchaCode;
            this.captchaId = captchaId;
        }

        @Override
        public void onSuccess(Object result) {
            openValidation((CheckSmsResponse) result);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestPhoneChange();
        }

        public CheckSmsResponse requestPhoneChange() throws ApiException, HttpException, InternalException {
            return api.checkPhoneChange(username, password, CheckType.TRUE, captchaCode, captchaId);
        }

        /**
         * Builds the validation intent from the server response plus a fixed title, description
         * and from value 3, and passes the new number as mobile so the SMS step targets it.
         * startActivityForResult is called on the activity rather than the task, so the result
         * arrives in the activity's onActivityResult.
         */
        public void openValidation(CheckSmsResponse response) {
            ChangePhoneActivity activity = (ChangePhoneActivity) getActivity();
            ValidationActivity.ValidationIntentBuilder builder = new ValidationActivity.ValidationIntentBuilder(activity);
            builder.setCheckResponse(response);
            builder.setDescription("绑定手机号，您的新号码将正式启用");
            builder.setTitle("绑定手机");
            builder.setFrom(3);
            builder.setMobile(username);
            activity.startActivityForResult(builder.build(), 1106);
        }
    }
}
