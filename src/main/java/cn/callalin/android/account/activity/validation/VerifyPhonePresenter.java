/*
 * Drives the phone verification screen: a click asks the server whether an SMS check is needed, a
 * bind submits the entered SMS id and code, and a matching activity result closes the screen. Each
 * network call runs through AsyncExecutor inside an AccountApiTask, whose call() makes the request
 * and whose onSuccess hands the result to the ValidationActivity. On each success path the
 * activity is set to RESULT_OK and finished, and updateLoginState runs first wherever a
 * verification was actually submitted or returned.
 */
package cn.callalin.android.account.activity.validation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.VerifyPhoneApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;

public class VerifyPhonePresenter extends ValidationPresenter {

    /**
     * One VerifyPhoneApi is created per presenter and shared by the check task and the submit
     * task.
     */
    private VerifyPhoneApi verifyPhoneApi;

    public VerifyPhonePresenter(ValidationActivity activity) {
        super(activity);
        this.verifyPhoneApi = new VerifyPhoneApi();
    }

    @Override
    public void onClick(View view) {
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, CheckSmsResponse>(getActivity(), "") {

            @Override
            public CheckSmsResponse call() throws ApiException, HttpException, InternalException {
                return requestCheck();
            }

            @Override
            public void onSuccess(Object data) {
                CheckSmsResponse checkSmsResponse = (CheckSmsResponse) data;
                applyResponse(checkSmsResponse);
            }

            // Any ApiException other than error code 20023 is rethrown, and so are HttpException
            // and InternalException. For 20023 the screen is closed with RESULT_OK right here,
            // inside call(). A mock CheckType.TRUE response is still returned, so onSuccess passes
            // it to setCheckResponse on the finishing activity.
            public CheckSmsResponse requestCheck() throws ApiException, HttpException, InternalException {
                CheckSmsResponse response;
                try {
                    response = verifyPhoneApi.checkVerifyPhone();
                } catch (ApiException e) {
                    if (e.getErrorCode() != 20023) {
                        throw e;
                    }

                    // 如果不需要验证，则直接使用模拟的结果。
                    AccountHelper.setCheckType(CheckType.TRUE);
                    ValidationActivity activity = (ValidationActivity) getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();

                    response = CheckSmsResponse.getMockResponse(CheckType.TRUE);
                }
                return response;
            }

            public void applyResponse(CheckSmsResponse response) {
                ((ValidationActivity) getActivity()).setCheckResponse(response);
            }
        });
    }

    @Override
    public void onBind(final String smsId, final String smsCode) {
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, Boolean>(getActivity(), "") {
            @Override
            public Boolean call() throws ApiException, HttpException, InternalException {
                return submitVerify();
            }

            @Override
            public void onSuccess(Object data) {
                Boolean result = (Boolean) data;
                onSubmitResult(result);
            }

            // submitVerifyPhone returns nothing, so success is signalled only by the call
            // returning without an exception, and the task then yields true.
            public Boolean submitVerify() throws ApiException, HttpException, InternalException {
                verifyPhoneApi.submitVerifyPhone(smsId, smsCode);
                return true;
            }

            public void onSubmitResult(Boolean result) {
                // The null check guards the unboxing of result. Only a true value updates the
                // login state and closes the screen.
                if (result != null && result) {
                    updateLoginState();

                    ValidationActivity activity = (ValidationActivity) getActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1317 together with RESULT_OK is acted on, and any other code or result
        // leaves the screen open. This branch mirrors a successful submit: it refreshes the login
        // state, reports RESULT_OK and finishes.
        if (requestCode == 1317 && resultCode == Activity.RESULT_OK) {
            updateLoginState();
            ValidationActivity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
