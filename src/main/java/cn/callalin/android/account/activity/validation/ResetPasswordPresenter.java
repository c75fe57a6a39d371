/*
 * Resends a registration SMS and completes registration with RegisterApi. onClick resends using
 * the smsId of the activity's current check response and stores the new response. onBind submits
 * phone and code, saves or stages the returned user and finishes with RESULT_OK. Unlike the bind
 * and forgot-password presenters, onClick does no phone number check.
 */
package cn.callalin.android.account.activity.validation;

import android.app.Activity;
import android.view.View;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.ChangeUserNameActivity;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.RegisterApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.framework.core.R;

public class ResetPasswordPresenter extends ValidationPresenter {

    private RegisterApi accountApi;

    public ResetPasswordPresenter(ValidationActivity activity) {
        super(activity);
        accountApi = new RegisterApi();
    }

    @Override
    public void onClick(final View v) {
        // Disabled while the resend runs; only onError re-enables it, so a successful resend
        // leaves it disabled.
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
                // Needs the activity to already hold a check response with an smsId from the first
                // send; the new response then replaces it.
                return accountApi.resendRegisterSms(((ValidationActivity) getActivity()).getCheckResponse().getSmsId());
            }

            public void handleCheckResponse(CheckSmsResponse response) {
                ((ValidationActivity) getActivity()).setCheckResponse(response);
            }

            @Override
            public void onError(Exception e) {
                // super.onError handles the error before the button is made clickable again.
                super.onError(e);
                v.setEnabled(true);
            }
        });
    }

    @Override
    public void onBind(final String phone, final String code) {
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, UserInfoResponse>(getActivity(), "") {
            @Override
            public void onSuccess(Object data) {
                UserInfoResponse result = (UserInfoResponse) data;
                handleRegisterResult(result);
            }

            @Override
            public UserInfoResponse call() throws ApiException, HttpException, InternalException {
                return requestRegister();
            }

            public UserInfoResponse requestRegister() throws ApiException, HttpException, InternalException {
                // Registration is submitted with the phone and code passed in by the activity, not
                // with the smsId.
                return accountApi.submitRegister(phone, code);
            }

            // No updateLoginState call here, unlike the SMS-code and forgot-password presenters;
            // the activity is closed with RESULT_OK in both branches.
            public void handleRegisterResult(UserInfoResponse result) {
                int changeUserName = R.bool.account__change_username_after_register;
                // The account__change_username_after_register flag chooses between making the user
                // current and starting ChangeUserNameActivity, or saving it through
                // AccountHelper.saveUser.
                if (AppConfig.getApplication().getResources().getBoolean(changeUserName)) {
                    AccountManager.getInstance().setCurrentUser(result, false);
                    ChangeUserNameActivity.start(AppConfig.getApplication(), result);
                } else {
                    AccountHelper.saveUser(result);
                }
                ((ValidationActivity) getActivity()).setResult(Activity.RESULT_OK);
                ((ValidationActivity) getActivity()).finish();
            }
        });
    }

}
