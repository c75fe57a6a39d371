/*
 * Verifies a phone number by SMS code and hands off to SetPasswordActivity, closing only when that
 * screen succeeds. onClick checks the number and asks SetPasswordApi.checkSetPassword to send a
 * code, storing the returned response on the activity. onBind verifies the code for a token,
 * updates the login state and starts SetPasswordActivity with request code 1500. onActivityResult
 * finishes with RESULT_OK when that request returns OK.
 */
package cn.callalin.android.account.activity.validation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.activity.SetPasswordActivity;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.SetPasswordApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;

public class ForgotPasswordPresenter extends ValidationPresenter {

    private SetPasswordApi phoneApi;

    public ForgotPasswordPresenter(ValidationActivity activity) {
        super(activity);
        phoneApi = new SetPasswordApi();
    }

    @Override
    public void onClick(final View v) {
        final String mobile = getActivity().getAccountName();
        if (StringUtils.isEmpty(mobile)) {
            DialogUtils.showToast("请输入手机号码");
            return;
        } else if (mobile.length() != 11) {
            DialogUtils.showToast("手机号码格式不正确");
            return;
        }
        // The button is disabled for the request and re-enabled only in onError, so after a
        // successful send it stays disabled.
        v.setEnabled(false);
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, CheckSmsResponse>(getActivity(), "") {
            @Override
            public void onSuccess(Object data) {
                CheckSmsResponse response = (CheckSmsResponse) data;
                handleCheckResponse(response);
            }

            @Override
            public CheckSmsResponse call() throws ApiException, HttpException, InternalException {
                return requestCheck();
            }

            public CheckSmsResponse requestCheck() throws ApiException, HttpException, InternalException {
                return phoneApi.checkSetPassword(mobile);
            }

            public void handleCheckResponse(CheckSmsResponse response) {
                ((ValidationActivity) getActivity()).setCheckResponse(response);
            }

            @Override
            public void onError(Exception e) {
                // super.onError runs first, then the button is re-enabled so the user can try
                // again.
                super.onError(e);
                v.setEnabled(true);
            }
        });
    }

    @Override
    public void onBind(final String phone, final String code) {
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, String>(getActivity(), "") {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                handleVerifyResult(result);
            }

            @Override
            public String call() throws ApiException, HttpException, InternalException {
                return requestVerify();
            }

            public String requestVerify() throws ApiException, HttpException, InternalException {
                return phoneApi.verifySetPasswordSms(phone, code);
            }

            public void handleVerifyResult(String token) {
                // If the activity's current check type is CheckType.TRUE, it is stored through
                // AccountHelper before moving on.
                updateLoginState();
                ValidationActivity activity = (ValidationActivity) getActivity();
                SetPasswordActivity.SetPasswordIntentBuilder builder = new SetPasswordActivity.SetPasswordIntentBuilder(activity);
                // The typed phone, not an smsId from the check response, is passed as the sms id,
                // together with the verification token and password type 2.
                builder.setSmsId(phone);
                builder.setSmsToken(token);
                builder.setPasswordType(2);
                // 1500 must stay equal to the code tested in onActivityResult, or this screen
                // never closes after the password is set.
                activity.startActivityForResult(builder.build(), 1500);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed password screen leaves this activity open.
        if (requestCode == 1500 && resultCode == Activity.RESULT_OK) {
            ValidationActivity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
