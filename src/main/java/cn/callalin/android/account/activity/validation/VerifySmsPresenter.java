/*
 * Resends a forgot-password SMS and verifies its code with ForgotPasswordApi, then hands the
 * returned token to SetPasswordActivity. onClick resends by the current check response's smsId and
 * stores the new response. onBind verifies the code and starts SetPasswordActivity with request
 * code 1316. onActivityResult finishes with RESULT_OK when that screen returns OK.
 */
package cn.callalin.android.account.activity.validation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.activity.SetPasswordActivity;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.ForgotPasswordApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;

public class VerifySmsPresenter extends ValidationPresenter {

    private ForgotPasswordApi passwordApi;

    public VerifySmsPresenter(ValidationActivity activity) {
        super(activity);
        passwordApi = new ForgotPasswordApi();
    }

    @Override
    public void onClick(final View v) {
        // Re-enabled only in onError; after a successful resend the button stays disabled.
        v.setEnabled(false);
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, CheckSmsResponse>(getActivity(), "") {
            @Override
            public void onSuccess(Object data) {
                CheckSmsResponse response = (CheckSmsResponse) data;
                handleCheckResponse(response);
            }

            @Override
            public CheckSmsResponse call() throws ApiException, HttpException, InternalException {
                return requestResend();
            }

            public CheckSmsResponse requestResend() throws ApiException, HttpException, InternalException {
                // The smsId comes from the check response the activity already holds, which a
                // successful resend then replaces.
                return passwordApi.resendForgotSms(((ValidationActivity) getActivity()).getCheckResponse().getSmsId());
            }

            public void handleCheckResponse(CheckSmsResponse response) {
                ((ValidationActivity) getActivity()).setCheckResponse(response);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                v.setEnabled(true);
            }
        });
    }

    @Override
    public void onBind(final String accountName, final String smsCode) {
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
                // The typed account name and code are sent; the server's answer is the token
                // passed on below.
                return passwordApi.verifyForgotSms(accountName, smsCode);
            }

            public void handleVerifyResult(String token) {
                ValidationActivity activity = (ValidationActivity) getActivity();
                SetPasswordActivity.SetPasswordIntentBuilder builder = new SetPasswordActivity.SetPasswordIntentBuilder(activity);
                builder.setSmsToken(token);
                // Unlike ForgotPasswordPresenter, the sms id here is the check response's smsId
                // rather than the phone, the password type is 1, and updateLoginState is not
                // called.
                builder.setSmsId(activity.getCheckResponse().getSmsId());
                builder.setPasswordType(1);
                // 1316 must match the code tested in onActivityResult, or this screen stays open
                // after the password is set.
                activity.startActivityForResult(builder.build(), 1316);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled password screen, leaves this activity open.
        if (requestCode == 1316 && resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
