/*
 * Registration screen that takes a phone number and password, checks them locally, and sends them
 * to `RegisterApi` in a background task. On success it opens `ValidationActivity` for result to
 * verify the phone. When that returns OK, this screen reports `RESULT_OK` to its own caller and
 * finishes. The nested `Builder` creates the launching intent, whose extras `afterViews` reads
 * back. Focus and text listeners switch the field backgrounds and the clear button for the
 * username.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.account.api.RegisterApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.activity.refactorwebview.HTML5Activity;
import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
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

@ContentView(resName = "account__activity_register")
public class RegisterActivity extends BaseAccountActivity implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Both values are read from the intent in `afterViews`, and `SubmitTask` copies them when it
     * is created.
     */
    private String fromSource;
    private CheckType checkType;

    @SystemService
    private InputMethodManager inputMethodManager;

    @ViewById(resName = "username")
    private EditText usernameEdit;

    @ViewById(resName = "username_panel_bg")
    private View usernameBgView;

    @ViewById(resName = "password")
    private EditText passwordEdit;

    @ViewById(resName = "password_panel_bg")
    private View passwordBgView;

    @ViewById(resName = "eye_image")
    private ImageView passwordEye;

    @ViewById(resName = "username_clear")
    private View clearUsername;

    @ViewById(resName = "title_bar_center")
    private TextView titleView;

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("__from__");
        // A missing extra counts as false, so an intent from a `Builder` with no check type set
        // ends up as `CheckType.FALSE`.
        boolean check = intent.getBooleanExtra("__check_type__", false);
        checkType = check ? CheckType.TRUE : CheckType.FALSE;

        titleView.setText("注册");

        // Asks for the soft keyboard on the username field 500 ms later instead of right away.
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(usernameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        // Only the username has a text watcher, because only it has a clear button.
        usernameEdit.addTextChangedListener(this);
    }

    @Click(resName = {"password_eye", "btn_ok", "reg_agreement", "username_clear", "title_bar_left"})
    public void onClicked(View view) {
        int id = view.getId();
        if (id == R.id.password_eye) {
            // The selection is saved before the input type changes and restored afterwards, so
            // toggling visibility keeps the caret where it was.
            int start = passwordEdit.getSelectionStart();
            int end = passwordEdit.getSelectionEnd();
            passwordEye.setSelected(!passwordEye.isSelected());

            // A selected eye icon means the password is shown as plain text; unselected means it
            // is masked again.
            if (passwordEye.isSelected()) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            passwordEdit.setSelection(start, end);
        } else if (id == R.id.username_clear) {
            usernameEdit.setText("");
        } else if (id == R.id.btn_ok) {
            submit();
        } else if (id == R.id.reg_agreement) {
            HTML5Activity.start(this, new HtmlExtra.Builder()
                    .originUrl("file:///android_asset/account__agreement.html")
                    .build());
        } else if (id == R.id.title_bar_left) {
            finish();
        }
    }

    /**
     * Checks run in order and the first failure shows its toast, for example 10 characters in the
     * phone field gives the format error. The phone is checked only for a length of exactly 11,
     * not for digits. The password must be 6 to 20 characters inclusive with no spaces, so `abc12`
     * fails on length and `abc 123` fails on the space.
     */
    private void submit() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (StringUtils.isEmpty(username)) {
            showToast("请输入手机号");
        } else if (StringUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (username.length() != 11) {
            showToast("手机号格式错误，请重新输入");
        } else if (password.length() < 6 || password.length() > 20) {
            showToast("密码应由6-20个字符组成");
        } else if (password.contains(" ")) {
            showToast("密码中不能含空格");
        } else {
            AsyncExecutor.execute(new SubmitTask(this, username, password, fromSource));
        }
    }

    @Override
    public String getStatName() {
        return "注册";
    }

    /**
     * Static, so it holds only what the constructor copies in; `checkType` is taken from the
     * activity at construction time.
     */
    private static class SubmitTask extends AccountApiTask {

        private RegisterApi api;

        private String fromSource;

        private String username;
        private String password;
        private CheckType checkType;

        public SubmitTask(RegisterActivity activity, String username, String password, String fromSource) {
            super(activity, "提交数据");

            api = new RegisterApi();

            this.username = username;
            this.password = password;
            this.fromSource = fromSource;
            this.checkType = activity.checkType;
        }

        @Override
        public void onSuccess(Object data) {
            // The cast matches the `CheckSmsResponse` that `requestRegister` returns from `call`.
            onRegisterSuccess((CheckSmsResponse) data);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestRegister();
        }

        public CheckSmsResponse requestRegister() throws ApiException, HttpException, InternalException {
            return api.checkRegister(username, password, checkType, fromSource);
        }

        /**
         * Sends the server's check response and the typed phone number on to the validation
         * screen. Request code 1982 is the value `onActivityResult` matches to finish
         * registration.
         */
        public void onRegisterSuccess(CheckSmsResponse response) {
            RegisterActivity activity = (RegisterActivity) getActivity();
            ValidationActivity.ValidationIntentBuilder builder = new ValidationActivity.ValidationIntentBuilder(getActivity());
            builder.setCheckResponse(response)
                    .setDescription("验证手机后，可以登录示例公司旗下的所有产品");
            builder.setFrom(1);
            builder.setMobile(username);
            builder.setTitle("验证手机");
            activity.startActivityForResult(builder.build(), 1982);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the validation request closes this screen. Any other
        // result, including a cancel, leaves the user on the form.
        if (requestCode == 1982 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Adds extras only for values that were set: a null check type leaves out `__check_type__`,
     * and an empty source leaves out `__from__`, so `afterViews` reads `fromSource` as null.
     */
    public static class Builder {
        private Context context;
        private String fromSource;
        private CheckType checkType;

        public Builder(Context context) {
            this.context = context;
        }

        public Intent build() {
            Intent intent = new Intent(context, RegisterActivity.class);

            if (checkType != null) {
                intent.putExtra("__check_type__", checkType == CheckType.TRUE);
            }

            if (StringUtils.isNotEmpty(fromSource)) {
                intent.putExtra("__from__", fromSource);
            }

            return intent;
        }

        public Builder setFrom(String from) {
            this.fromSource = from;
            return this;
        }

        public Builder setCheckType(CheckType checkType) {
            this.checkType = checkType;
            return this;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two edit fields register this listener, so any view other than the username is
        // treated as the password. The focused field gets the active background and the other gets
        // the normal one.
        if (hasFocus) {
            if (v == usernameEdit) {
                usernameBgView.setBackgroundResource(R.drawable.account__edit_text_bg_active);
                passwordBgView.setBackgroundResource(R.drawable.account__edit_text_bg_normal);
                // On focus the clear button appears only if the username already has text; losing
                // focus always hides it.
                if (StringUtils.isNotEmpty(usernameEdit.getText().toString())) {
                    clearUsername.setVisibility(View.VISIBLE);
                }
            } else {
                usernameBgView.setBackgroundResource(R.drawable.account__edit_text_bg_normal);
                passwordBgView.setBackgroundResource(R.drawable.account__edit_text_bg_active);
            }
        } else {
            if (v == usernameEdit) {
                clearUsername.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit updates the button by content alone, whether or not the field has focus.
        if (StringUtils.isNotEmpty(usernameEdit.getText().toString())) {
            clearUsername.setVisibility(View.VISIBLE);
        } else {
            clearUsername.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every validation message goes through `DialogUtils.postToast` with this activity as the
     * context.
     */
    private void showToast(String msg) {
        DialogUtils.postToast(this, msg);
    }
}
