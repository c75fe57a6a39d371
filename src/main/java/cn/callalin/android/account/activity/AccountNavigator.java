/*
 * Builds Intents for the account screens and starts them, mostly with startActivityForResult so
 * the caller's Activity gets the outcome under its own request code. startLogin and
 * startLoginWithFlags instead start from any Context with FLAG_ACTIVITY_NEW_TASK and return
 * nothing. Third-party login runs through ShareSDK: loginWithThirdPlatform authorizes,
 * buildThirdLoginRequest turns the platform profile into a ThirdLoginRequest, and submitThirdLogin
 * sends it. That last step either saves the user when the account is bound or opens
 * ValidationActivity with the ids the bind step needs.
 */
package cn.callalin.android.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.ThirdLoginPlatform;
import cn.callalin.android.account.api.ThirdLoginApi;
import cn.callalin.android.account.api.data.CheckSmsResponse;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.ThirdLoginRequest;
import cn.callalin.android.account.api.data.ThirdLoginResponse;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.data.LoginSmsModel;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号导航器，可用来启动登录、注册、绑定手机号、修改手机号、修改密码的页面Intent。
 */
public class AccountNavigator {

    /**
     * Hands the request code and model straight to LoginSmsActivity.startForResult, so the outcome
     * arrives in the caller's onActivityResult under requestCode.
     */
    public static void launchSmsLogin(Activity activity, int requestCode, LoginSmsModel model) {
        LoginSmsActivity.startForResult(activity, requestCode, model);
    }

    /**
     * Only checkType and from are forwarded to RegisterActivity.Builder before the Intent is
     * started for a result.
     */
    public static void launchRegister(Activity activity, CheckType checkType, int requestCode, String from) {
        RegisterActivity.Builder builder = new RegisterActivity.Builder(activity);
        builder.setCheckType(checkType)
                .setFrom(from);
        activity.startActivityForResult(builder.build(), requestCode);
    }

    /**
     * The only login launcher that sets all three skip flags and returns a result; the
     * Context-based launchers set only skipThirdLogin.
     */
    public static void launchLogin(Activity activity, CheckType checkType, int requestCode, String from,
                                   boolean skipThirdLogin, boolean skipSetPassword, boolean skipSetUserInfo) {
        LoginActivity.LoginIntentBuilder builder = new LoginActivity.LoginIntentBuilder(activity);
        builder.checkType(checkType)
                .from(from)
                .skipThirdLogin(skipThirdLogin)
                .skipSetPassword(skipSetPassword)
                .skipSetUserInfo(skipSetUserInfo);
        activity.startActivityForResult(builder.build(), requestCode);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because context may be a non-Activity Context such as the
     * Application, where Android needs that flag to start an activity; no result comes back.
     */
    public static void startLoginWithFlags(Context context, CheckType checkType, String from, boolean skipThirdLogin) {
        Intent intent = buildLoginIntent(context, checkType, from, skipThirdLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startLogin(Context context, CheckType checkType, String from) {
        startLoginWithFlags(context, checkType, from, false);
    }

    /**
     * skipSetPassword and skipSetUserInfo are left unset, so the builder's own defaults apply to
     * them.
     */
    private static Intent buildLoginIntent(Context context, CheckType checkType, String from, boolean skipThirdLogin) {
        LoginActivity.LoginIntentBuilder builder = new LoginActivity.LoginIntentBuilder(context);
        builder.checkType(checkType)
                .from(from)
                .skipThirdLogin(skipThirdLogin);
        return builder.build();
    }

    public static void launchChangePhone(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChangePhoneActivity.class), requestCode);
    }

    public static void launchChangePassword(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChangePasswordActivity.class), requestCode);
    }

    /**
     * 启动忘记密码页面
     *
     * @param activity    调启页面的Activity
     * @param requestCode 页面的请求码
     * @param phone       手机号
     */
    public static void launchForgotPassword(Activity activity, int requestCode, String phone) {
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        intent.putExtra("__extra_phone_number__", phone);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens ValidationActivity for the signed-in user with a locally built check response of type
     * CheckType.TRUE and from value 5, without a server call here.
     */
    public static void launchPhoneValidation(Activity activity, int requestCode) {
        ValidationActivity.ValidationIntentBuilder builder = new ValidationActivity.ValidationIntentBuilder(activity);
        builder.setDescription("验证手机后，你可以直接设置密码");
        builder.setTitle("");

        AuthUser user = AccountManager.getInstance().getCurrentUser();
        if (user != null)
            builder.setMobile(user.getPhone());

        // Only the check type is set on this response; ValidationPresenter.updateLoginState later
        // compares the activity's check type with CheckType.TRUE.
        CheckSmsResponse checkSmsResponse = new CheckSmsResponse();
        checkSmsResponse.setCheckType(CheckType.TRUE);
        builder.setCheckResponse(checkSmsResponse);
        builder.setFrom(5);
        activity.startActivityForResult(builder.build(), requestCode);
    }

    public static void launchQqLogin(Activity activity, CheckType checkType, int requestCode, String from) {
        loginWithThirdPlatform(activity, checkType, requestCode, from, ThirdLoginPlatform.QQ);
    }

    public static void launchWechatLogin(Activity activity, CheckType checkType, int requestCode, String from) {
        loginWithThirdPlatform(activity, checkType, requestCode, from, ThirdLoginPlatform.WECHAT);
    }

    /**
     * 使用第三方的平台进行登录操作
     *
     * @param activity           activity
     * @param checkType          第三方数据未绑定、需要绑定手机号码时使用的校验类型
     * @param requestCode        请求码
     * @param from               来源
     * @param thirdLoginPlatform 第三方登录平台
     */
    private static void loginWithThirdPlatform(final Activity activity, final CheckType checkType,
                                               final int requestCode, final String from,
                                               final ThirdLoginPlatform thirdLoginPlatform) {
        // The ShareSDK platform is looked up by the enum's platform name, while its
        // thirdPartyValue is what later goes into the server request.
        Platform platform = ShareSDK.getPlatform(thirdLoginPlatform.platform);
        // Clearing any stored authorization first makes showUser run a fresh authorization instead
        // of reusing an earlier account.
        platform.removeAccount(true);
        // The listener has to be registered before showUser below, since that call starts the flow
        // whose outcome arrives in these callbacks.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, final HashMap<String, Object> hashMap) {
                LogUtils.info("login_debug", "");
                // 给予同模块的广播
                Intent intent = new Intent("cn.callalin.android.account.ACTION_INNER_THIRD_LOGIN_OK");
                // The extra holds the enum constant's name(), for example QQ or WECHAT, and the
                // broadcast goes out before submission, so it is sent even if submission fails.
                intent.putExtra("third_login_platform", thirdLoginPlatform.name());
                AppConfig.getBroadcastManager().sendBroadcast(intent);
                // Failures while building the request or scheduling its submission, such as a
                // ClassCastException from a non-String openid, are logged and end in a toast
                // instead of leaving the callback.
                try {
                    ThirdLoginRequest request = buildThirdLoginRequest(platform, hashMap, thirdLoginPlatform.thirdPartyValue);
                    request.setFrom(from);
                    submitThirdLogin(activity, request, checkType, requestCode);
                } catch (Exception e) {
                    LogUtils.debug("Exception", e);
                    DialogUtils.showToast("");
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LogUtils.debug("Exception", throwable);
                // 错误的话清除授权记录
                platform.removeAccount(true);
                DialogUtils.showToast(AsyncExecutor.getStackTrace(throwable));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Cancelling only shows a toast; unlike onError, the authorization record is not
                // removed.
                DialogUtils.showToast("用户取消登录");
            }
        });
        // Passing null asks for the authorized user's own profile, which starts authorization and
        // ends in one of the three callbacks above.
        platform.showUser(null);
    }

    /**
     * An openid from the callback map wins, and the PlatformDb user id is used when it is missing
     * or empty. For example, a map with an empty openid and no unionid gives the db user id and a
     * null unionId, while a null map gives the db user id and an empty unionId. Every profile
     * field comes from PlatformDb.
     */
    private static ThirdLoginRequest buildThirdLoginRequest(Platform platform, Map<String, Object> loginInfo, String thirdLoginParty) {
        PlatformDb db = platform.getDb();
        ThirdLoginRequest request = new ThirdLoginRequest();
        String openId = "";
        String unionId = "";
        if (loginInfo != null) {
            // These casts throw ClassCastException when a value is not a String, which the caller
            // in onComplete catches.
            openId = (String) loginInfo.get("openid");
            unionId = (String) loginInfo.get("unionid");
        }
        if (StringUtils.isEmpty(openId)) {
            openId = db.getUserId();
        }
        request.setThirdParty(thirdLoginParty);
        request.setOpenId(openId);
        request.setUnionId(unionId);
        request.setAvatar(db.getUserIcon());
        request.setGender(db.getUserGender());
        request.setNickname(db.getUserName());
        request.setBirthday(db.get("birthday"));
        request.setDescription(db.get("description"));
        request.setHomePage(db.get("snsUserUrl"));
        return request;
    }

    /**
     * The server call runs inside AppConfig.runTask and has two outcomes: a bound account that is
     * saved, or an unbound one sent to ValidationActivity to bind a phone number.
     */
    private static void submitThirdLogin(final Activity activity, final ThirdLoginRequest request, final CheckType checkType, final int requestCode) {
        LogUtils.info("login_debug", "开始提交第三方数据至服务器");
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    ThirdLoginApi thirdLoginApi = new ThirdLoginApi();
                    final ThirdLoginResponse response = thirdLoginApi.thirdLogin(request);
                    if (response.isBind()) {
                        // 第三方数据已绑定，则执行登录操作
                        LogUtils.info("login_debug", "第三方数据已绑定，登录成功");
                        // Saving the user and logging the event run in a Runnable handed to
                        // ToastUtils.post rather than directly inside the task.
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                StatUtils.logEventWithDuration("core", "第三方登录成功", null, 0L);
                                AccountHelper.saveUser(response);
                            }
                        });
                    } else {
                        // 第三方数据未绑定，则要求用户必须绑定手机号
                        LogUtils.info("login_debug", "第三方数据未绑定，开始绑定");
                        CheckSmsResponse checkSmsResponse = new CheckSmsResponse();
                        // The caller's checkType becomes the check response handed to
                        // ValidationActivity for the bind step.
                        checkSmsResponse.setCheckType(checkType);
                        ValidationActivity.ValidationIntentBuilder builder = new ValidationActivity.ValidationIntentBuilder(activity);
                        builder.setFrom(2);
                        builder.setCheckResponse(checkSmsResponse);
                        builder.setTitle("");
                        builder.setDescription("绑定手机后，你将享受到更多优质的服务");
                        Intent intent = builder.build();
                        // These keys match the ones BindPhonePresenter.parseIntent reads; an empty
                        // open id or third party makes it reject the request.
                        intent.putExtra("__open_id__", request.getOpenId());
                        intent.putExtra("__union_id__", request.getUnionId());
                        intent.putExtra("__third_party__", request.getThirdParty());
                        activity.startActivityForResult(intent, requestCode);
                    }
                } catch (Exception e) {
                    LogUtils.debug("Exception", e);
                    // Any API, network or other failure is logged and shown as a toast with its
                    // stack trace; nothing is retried.
                    DialogUtils.showToast("" + AsyncExecutor.getStackTrace(e));
                }
            }
        });
    }

}
