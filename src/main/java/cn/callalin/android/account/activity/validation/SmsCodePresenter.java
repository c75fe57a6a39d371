/*
 * Resends and submits the SMS code for changing the account's phone number through ChangePhoneApi.
 * onClick resends by the smsId of the activity's current check response and stores the new
 * response. onBind submits the phone and code. Only a non-empty returned string updates the login
 * state, stores the new phone and finishes with RESULT_OK.
 */
package cn.callalin.android.account.activity.validation;

import android.app.Activity;
import android.view.View;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.ChangePhoneApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.StringUtils;

public class SmsCodePresenter extends ValidationPresenter {

    private ChangePhoneApi smsApi;

    public SmsCodePresenter(ValidationActivity activity) {
        super(activity);
        smsApi = new ChangePhoneApi();
    }

    @Override
    public void onClick(final View v) {
        // Stays disabled after a successful resend; onError is the only place that re-enables it.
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
                ValidationActivity activity = (ValidationActivity) getActivity();
                // Requires an existing check response on the activity, since its smsId identifies
                // the message to resend.
                return smsApi.resendPhoneSms(activity.getCheckResponse().getSmsId());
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
    public void onBind(final String phone, final String code) {
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, String>(getActivity(), "") {
            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                handleResult(result);
            }

            @Override
            public String call() throws ApiException, HttpException, InternalException {
                return requestSubmit();
            }

            public String requestSubmit() throws ApiException, HttpException, InternalException {
                return smsApi.submitPhoneChange(phone, code);
            }

            public void handleResult(String result) {
                // A null or empty result returns early: nothing is saved, and this code leaves the
                // activity open with no message.
                if (result == null || !StringUtils.isNotEmpty(result)) {
                    return;
                }
                // Runs before updatePhone and changes anything only when the activity's check type
                // is CheckType.TRUE.
                updateLoginState();
                // The phone stored is the string the server returned, not the phone argument, so
                // if they differ the server's value wins.
                AccountHelper.updatePhone(result);
                ValidationActivity activity = (ValidationActivity) getActivity();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

}
