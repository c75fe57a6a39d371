/*
 * Runs a two-step SSO login: step 1 sends username and password through SsoApi.loginStep1 and
 * keeps the returned session id, step 2 sends that id with an SMS code through loginStep2, then
 * broadcasts ACTION_SSO_LOGIN_SUCCESS and finishes with RESULT_OK. The step field decides what
 * btn_ok does and which panel shows, and only moveToCodeStep and backToAccountStep change it. Both
 * requests run as AccountApiTask subclasses on AsyncExecutor and reach back into the activity
 * through getActivity. Remembered credentials go to the _sso.dat preferences as Base64 DESede
 * ciphertext keyed from the device id, and are loaded back into the form in afterViews.
 */
package cn.callalin.android.account.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CommonResponse;
import cn.callalin.android.account.api.SsoApi;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.SystemService;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.security.Digest;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.framework.core.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

@ContentView(resName = "account__activity_login_sso")
public class LoginSSOActivity extends BaseAccountActivity implements TextWatcher, View.OnFocusChangeListener {

    @ViewById
    private View step1Panel;

    @ViewById
    private CheckBox rememberUsername;

    @ViewById
    private CheckBox rememberPassword;

    @ViewById
    private View step2Panel;

    @ViewById(resName = "code_panel_bg")
    private View codePanelBg;

    @ViewById(resName = "code_input")
    private EditText codeInput;

    @ViewById(resName = "code_input_clear")
    private View codeInputClear;

    @ViewById
    private Button btnOk;

    @SystemService
    private InputMethodManager inputMethodManager;

    @ViewById(resName = "title_bar_center")
    private TextView titleView;

    @ViewById(resName = "username_panel_bg")
    private View usernamePanelBg;

    @ViewById(resName = "username")
    private EditText usernameEdit;

    @ViewById(resName = "username_clear")
    private View usernameClear;

    @ViewById(resName = "password_panel_bg")
    private View passwordBgView;

    @ViewById(resName = "password")
    private EditText passwordEdit;

    @ViewById(resName = "password_clear")
    private View clearPassword;

    /**
     * Set only by moveToCodeStep from the step-1 response and sent with the code in step 2; null
     * until step 1 first succeeds.
     */
    private String sessionId;

    /**
     * 1 shows the credentials panel and 2 the code panel; submit only shows a toast for any other
     * value.
     */
    private int step = 1;

    @AfterViews
    public void afterViews() {
        titleView.setText("SSO登录");

        // The activity is the focus and text listener for both fields, which is why onFocusChange
        // and afterTextChanged compare views against usernameEdit and passwordEdit.
        usernameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        usernameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);

        // 填充保存的用户名和密码
        String username = loadSavedUsername();
        String password = loadSavedPassword();
        // readSecureValue returns null when nothing is stored or decryption fails, and a stored
        // empty string decrypts to "", so in both cases the field and its checkbox stay untouched.
        if (StringUtils.isNotEmpty(username)) {
            usernameEdit.setText(username);
            rememberUsername.setChecked(true);
        }
        if (StringUtils.isNotEmpty(password)) {
            passwordEdit.setText(password);
            rememberPassword.setChecked(true);
        }
    }

    @Click(resName = {
            "btn_ok",
            "password_clear",
            "username_clear",
            "title_bar_left"
    })
    public void onClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_ok) {
            submit();
        } else if (id == R.id.password_clear) {
            // Clearing the text triggers afterTextChanged, which hides the clear button while this
            // field has focus.
            passwordEdit.setText("");
        } else if (id == R.id.username_clear) {
            usernameEdit.setText("");
        } else if (id == R.id.title_bar_left) {
            finish();
        }
    }

    private void submit() {
        if (step == 1) {
            loginWithPassword();
        } else if (step == 2) {
            loginWithSmsCode();
        } else {
            DialogUtils.showToast("见了鬼了...");
        }
    }

    private void moveToCodeStep(String sessionId) {
        this.sessionId = sessionId;

        step1Panel.setVisibility(View.GONE);
        step2Panel.setVisibility(View.VISIBLE);
        step = 2;
        // Saving happens here, before the fields are wiped, because onPause skips saving on step
        // 2; an unchecked box stores an empty string that overwrites any earlier saved value.
        saveUsername(rememberUsername.isChecked() ? usernameEdit.getText().toString() : "");
        savePassword(rememberPassword.isChecked() ? passwordEdit.getText().toString() : "");
        // Both fields are emptied, so a later backToAccountStep shows blank inputs and the user
        // must type the credentials again.
        passwordEdit.setText("");
        usernameEdit.setText("");
        btnOk.setText("登录");
    }

    private void onLoginSuccess(String token) {
        // Sent on AppConfig's broadcast manager before finishing, so listeners registered there
        // hear of the SSO login.
        Intent intent = new Intent("cn.callalin.android.account.ACTION_SSO_LOGIN_SUCCESS");
        AppConfig.getBroadcastManager().sendBroadcast(intent);
        setResult(RESULT_OK);
        finish();
    }

    private void backToAccountStep() {
        // Called from RequestLoginTask.onError; sessionId keeps its old value until the next
        // step-1 success replaces it.
        step = 1;
        step1Panel.setVisibility(View.VISIBLE);
        step2Panel.setVisibility(View.GONE);
        codeInput.setText("");
        btnOk.setText("下一步");
    }

    private void loginWithPassword() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Username is checked first, so when both fields are empty only the username toast appears
        // and no request is sent.
        if (StringUtils.isEmpty(username)) {
            DialogUtils.showToast("请输入用户名");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            DialogUtils.showToast("请输入密码");
            return;
        }
        // The task gets the activity so it can call moveToCodeStep through getActivity when the
        // response arrives.
        AsyncExecutor.execute(new VerifyCredentialsTask(this, username, password));
    }

    private void loginWithSmsCode() {
        String code = codeInput.getText().toString();
        // An empty code is rejected locally, so step 2 never sends a request without a code.
        if (StringUtils.isEmpty(code)) {
            DialogUtils.showToast("验证码不能为空");
            return;
        }
        AsyncExecutor.execute(new RequestLoginTask(this, sessionId, code));
    }

    /**
     * call runs the step-1 request off the main flow; onSuccess casts the result to CommonResponse
     * and hands its session id to moveToCodeStep. No onError override exists here, so a failure
     * leaves step at 1 with the credentials still filled in.
     */
    private static class VerifyCredentialsTask extends AccountApiTask {

        private String username;
        private String password;

        public VerifyCredentialsTask(LoginSSOActivity activity, String username, String password) {
            super(activity, "校验用户名密码");
            this.username = username;
            this.password = password;
        }

        @Override
        public void onSuccess(Object response) {
            onVerified((CommonResponse) response);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return verifyCredentials();
        }

        public CommonResponse verifyCredentials() throws ApiException, HttpException, InternalException {
            return new SsoApi().loginStep1(username, password);
        }

        public void onVerified(CommonResponse response) {
            LoginSSOActivity activity = (LoginSSOActivity) getActivity();
            activity.moveToCodeStep(response.getSessionId());
        }
    }

    /**
     * Any step-2 failure first runs the base error handling and then returns the user to step 1,
     * so a new session id must be obtained before another code can be tried.
     */
    private static class RequestLoginTask extends AccountApiTask {

        private String sessionId;
        private String smsCode;

        public RequestLoginTask(LoginSSOActivity activity, String sessionId, String smsCode) {
            super(activity, "请求登录");
            this.sessionId = sessionId;
            this.smsCode = smsCode;
        }

        @Override
        public void onSuccess(Object response) {
            onTokenReceived((CommonResponse) response);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestLogin();
        }

        public CommonResponse requestLogin() throws ApiException, HttpException, InternalException {
            return new SsoApi().loginStep2(sessionId, smsCode);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            ((LoginSSOActivity) getActivity()).backToAccountStep();
        }

        public void onTokenReceived(CommonResponse response) {
            // The token read from the step-2 response is handed to onLoginSuccess, which ends the
            // flow.
            String token = response.getSsoToken();
            LoginSSOActivity activity = (LoginSSOActivity) getActivity();
            activity.onLoginSuccess(token);
        }
    }

    @Override
    public String getStatName() {
        return "使用SSO登录";
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus highlights that field's panel, dims the other and shows the clear button
        // only if the field has text; losing focus always hides the button. The else branches take
        // any other view to be passwordEdit, as only these two fields register this listener.
        if (hasFocus) {
            if (v == usernameEdit) {
                usernamePanelBg.setBackgroundResource(R.drawable.account__edit_text_bg_active);
                passwordBgView.setBackgroundResource(R.drawable.account__edit_text_bg_normal);
                if (StringUtils.isNotEmpty(usernameEdit.getText().toString())) {
                    usernameClear.setVisibility(View.VISIBLE);
                }
            } else { // v == passwordEdit
                usernamePanelBg.setBackgroundResource(R.drawable.account__edit_text_bg_normal);
                passwordBgView.setBackgroundResource(R.drawable.account__edit_text_bg_active);
                if (StringUtils.isNotEmpty(passwordEdit.getText().toString())) {
                    clearPassword.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (v == usernameEdit) {
                usernameClear.setVisibility(View.INVISIBLE);
            } else {
                clearPassword.setVisibility(View.INVISIBLE);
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
        // The Editable argument is ignored and the focused field is read instead, since one
        // watcher serves both fields; a setText on an unfocused field therefore leaves its clear
        // button as it was.
        if (usernameEdit.isFocused()) {
            Editable text = usernameEdit.getText();
            if (StringUtils.isNotEmpty(text.toString())) {
                usernameClear.setVisibility(View.VISIBLE);
            } else {
                usernameClear.setVisibility(View.INVISIBLE);
            }
        }
        if (passwordEdit.isFocused()) {
            Editable text = passwordEdit.getText();
            if (StringUtils.isNotEmpty(text.toString())) {
                clearPassword.setVisibility(View.VISIBLE);
            } else {
                clearPassword.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected LoadingDialog getLoadingDialog() {
        // Makes the base class's dialog non-cancelable, so the back key does not dismiss it while
        // it is shown.
        LoadingDialog loadingDialog = super.getLoadingDialog();
        loadingDialog.setCancelable(false);
        return loadingDialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On step 2 both fields are already saved and wiped, so saving them here would write empty
        // strings over the remembered values.
        if (step != 1) {
            return;
        }
        try {
            if (rememberUsername.isChecked()) {
                saveUsername(usernameEdit.getText().toString());
            } else {
                saveUsername("");
            }

            if (rememberPassword.isChecked()) {
                savePassword(passwordEdit.getText().toString());
            } else {
                savePassword("");
            }
        } catch (Exception e) {
            // Any failure while saving is only logged; the pause itself goes on.
            LogUtils.debug("Exception", e);
        }
    }

    private String loadSavedUsername() {
        return readSecureValue("username");
    }

    private void saveUsername(String username) {
        storeSecureValue("username", username);
    }

    private String loadSavedPassword() {
        return readSecureValue("password");
    }

    private void savePassword(String password) {
        storeSecureValue("password", password);
    }

    private String readSecureValue(String key) {
        // Values are kept in the _sso.dat preference file under the keys username and password,
        // with an empty default when the key is missing.
        String encodedData = PreferenceUtils.getString("_sso.dat", key, "");
        if (StringUtils.isNotEmpty(encodedData)) {
            try {
                // The URL_SAFE flag has to match the one used in storeSecureValue, or decoding
                // fails and the value is treated as absent.
                byte[] decryptData = decrypt(Base64.decode(encodedData, Base64.URL_SAFE), DeviceUtils.getDeviceId());
                return new String(decryptData, "UTF-8");
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
            }
        }
        // Reached when nothing is stored or when decoding, decrypting or building the string
        // throws; callers read null as no saved value.
        return null;
    }

    private void storeSecureValue(String key, String value) {
        try {
            // An empty string still encrypts to one padded 8-byte block, so clearing a remembered
            // value stores non-empty ciphertext instead of removing the key.
            byte[] data = encrypt(value.getBytes("UTF-8"), DeviceUtils.getDeviceId());
            PreferenceUtils.putString("_sso.dat", key, Base64.encodeToString(data, Base64.URL_SAFE));
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
        }
    }

    /**
     * Rebuilds the same key from the device id on every call, so data encrypted by
     * storeSecureValue can be decrypted later on the same device; a null key yields a null cipher.
     */
    private static Cipher createCipher(String key, int opmode)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        if (key == null) {
            return null;
        }
        byte[] sha1Digest = Digest.sha1(key.getBytes("UTF-8"));
        byte[] md5Digest = Digest.md5(key.getBytes("UTF-8"));
        // The 24-byte DESede key is the first 16 bytes of the 20-byte SHA-1 digest followed by the
        // first 8 bytes of the 16-byte MD5 digest, both taken over the UTF-8 bytes of the key
        // string.
        byte[] keyBytes = new byte[24];
        System.arraycopy(sha1Digest, 0, keyBytes, 0, 16);
        System.arraycopy(md5Digest, 0, keyBytes, 16, 8);
        DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        // ECB takes no IV, so the stored ciphertext alone is enough to decrypt once the key is
        // rebuilt; PKCS5 padding pads input to a multiple of 8 bytes.
        Cipher cipher = Cipher.getInstance("DESede" + "/ECB/PKCS5Padding");
        cipher.init(opmode, secretKey);
        return cipher;
    }

    private static byte[] encrypt(byte[] rawData, String key) {
        // Returns null for null input or a null device id without building a cipher, and logs and
        // returns null on any cipher failure.
        if (rawData == null || key == null) {
            return null;
        }
        try {
            return createCipher(key, Cipher.ENCRYPT_MODE).doFinal(rawData);
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
            return null;
        }
    }

    private static byte[] decrypt(byte[] encData, String key) {
        // Mirrors encrypt: null input or key, or any failure such as bad padding from a different
        // device id, gives null.
        if (encData == null || key == null) {
            return null;
        }
        try {
            return createCipher(key, Cipher.DECRYPT_MODE).doFinal(encData);
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
            return null;
        }
    }
}
