/*
 * Binds a phone number to a third-party login that the server reported as unbound. parseIntent
 * loads the open id, union id and party from the Intent and must succeed before those fields are
 * usable. onClick checks the typed number and asks BindApi.checkBind to send a check, storing the
 * returned CheckSmsResponse on the activity. onBind submits the number and code and, on success,
 * saves or stages the returned user and finishes the activity with RESULT_OK.
 */
package cn.callalin.android.account.activity.validation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.activity.ChangeUserNameActivity;
import cn.callalin.android.account.activity.ValidationActivity;
import cn.callalin.android.account.api.BindApi;
import cn.callalin.android.account.api.base.AccountApiTask;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

public class BindPhonePresenter extends ValidationPresenter {

    private BindApi bindApi;
    /**
     * The three ids stay null until parseIntent copies them from the Intent extras.
     */
    private String openId;
    private String unionId;
    private String thirdParty;

    public BindPhonePresenter(ValidationActivity activity) {
        super(activity);
        bindApi = new BindApi();
    }

    @Override
    public void onClick(View v) {
        final String mobile = getActivity().getAccountName();
        if (StringUtils.isEmpty(mobile)) {
            DialogUtils.showToast("请输入手机号码");
            return;
        } else if ((mobile.length() != 11)) {
            DialogUtils.showToast("手机号码格式不正确");
            return;
        }
        // The server's check response replaces the activity's current one, so later reads of
        // getCheckResponse, such as in updateLoginState, see its values.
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
                // Sends the ids from parseIntent with the typed number and the check type of the
                // activity's current check response.
                return bindApi.checkBind(openId, unionId, thirdParty, mobile,
                        ((ValidationActivity) getActivity()).getCheckResponse().getCheckType());
            }

            public void handleCheckResponse(CheckSmsResponse response) {
                ((ValidationActivity) getActivity()).setCheckResponse(response);
            }
        });
    }

    @Override
    public void onBind(final String accountName, final String smsCode) {
        AsyncExecutor.execute(new AccountApiTask<ValidationActivity, UserInfoResponse>(getActivity(), "") {
            @Override
            public void onSuccess(Object data) {
                UserInfoResponse response = (UserInfoResponse) data;
                handleUserInfo(response);
            }

            @Override
            public UserInfoResponse call() throws ApiException, HttpException, InternalException {
                return requestUserInfo();
            }

            public UserInfoResponse requestUserInfo() throws ApiException, HttpException, InternalException {
                // Only the number and code are sent here; the third-party ids are sent only in
                // checkBind.
                return bindApi.submitBindSms(accountName, smsCode);
            }

            public void handleUserInfo(UserInfoResponse response) {
                int changeUserName = R.bool.account__change_username_after_register;
                // With the account__change_username_after_register flag on, the user becomes
                // current through setCurrentUser and ChangeUserNameActivity is started from the
                // Application context; otherwise AccountHelper.saveUser stores it.
                if (AppConfig.getApplication().getResources().getBoolean(changeUserName)) {
                    AccountManager.getInstance().setCurrentUser(response, false);
                    ChangeUserNameActivity.start(AppConfig.getApplication(), response);
                } else {
                    AccountHelper.saveUser(response);
                }
                ValidationActivity activity = (ValidationActivity) getActivity();
                StatUtils.logEventWithDuration("core", "绑定手机号成功", null, 0L);
                // Both branches set RESULT_OK and finish, so the activity that started this screen
                // receives the outcome.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public boolean parseIntent(Intent intent) {
        openId = intent.getStringExtra("__open_id__");
        unionId = intent.getStringExtra("__union_id__");
        thirdParty = intent.getStringExtra("__third_party__");
        // The union id may be empty; an empty open id or party shows a toast and returns false.
        if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(thirdParty)) {
            DialogUtils.showToast("非法的绑定请求");
            return false;
        }
        return true;
    }
}
