package cn.callalin.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.callalin.android.account.activity.AccountNavigator;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.Gender;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.callback.AuthUserListener;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.activity.refactorwebview.config.ProtocolRegistry;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.jupiter.JupiterManager;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 用户管理类
 */
public class AccountManager {

    private final Set<WeakReference<AuthUserListener>> listeners = new HashSet<>();
    private AuthUser currentUser;

    private AccountManager() { }

    private void initialize() {
        currentUser = loadUser();
        registerProtocols();

        if (currentUser == null) {
            // 新版本没有获取到用户，检查旧版本的用户相关信息
            currentUser = loadLegacyUser();
            if (currentUser == null) {
                return;
            }

            // 旧版本有用户信息，存储为新版本信息；旧文件只迁移一次，注销后不会再被读回
            saveUserToPrefs(currentUser, false);
            AppConfig.getApplication().getSharedPreferences("_AuthManager.db", Context.MODE_PRIVATE)
                    .edit().clear().apply();
        }

        onLoginSucceeded();
    }

    private AuthUser loadLegacyUser() {
        AuthUser user = null;

        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("_AuthManager.db", Context.MODE_PRIVATE);
        String authToken = prefs.getString("accessToken", "null");
        if (!"null".equals(authToken)) {
            user = new AuthUser();
            user.setAuthToken(authToken);
            // store extended fields
            user.setNickname(prefs.getString("nickname", "示例用户"));
            user.setExpiredTime(prefs.getLong("expiredTime", -1));
            // store detail fields
            user.setAvatar(prefs.getString("avatar", ""));
            user.setBirthday(prefs.getString("birthday", ""));
            user.setCityName(prefs.getString("city", "北京"));
            user.setCityCode("");
            user.setCreateTime(prefs.getLong("createTime", -1));
            user.setDescription(prefs.getString("description", ""));
            user.setGender(Gender.from(prefs.getString("gender", "")));
            user.setHomePage(prefs.getString("homePage", ""));
            user.setCallalinId(prefs.getString("callalinId", ""));
            // store others fields
            user.setPasswordSet(true);
            user.setPhone("");
            user.setValidDuration(TimeUnit.DAYS.toMillis(365));
            user.setCheckType(CheckType.FALSE);
        }

        return user;
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 用户是否登录(获取到用户信息就认为是登录)
     */
    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * 返回缓存的User对象
     */
    public AuthUser getCurrentUser() {
        return currentUser;
    }

    // ------------------------------------------------------------
    // 记录最后一次登录的手机号
    // ------------------------------------------------------------
    void saveLastLoginMobile(String mobile) {
        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastLoginMobile", trimOrEmpty(mobile));
        editor.apply();
    }

    String getLastLoginMobile() {
        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        return prefs.getString("lastLoginMobile", "");
    }

    // ------------------------------------------------------------

    /**
     * 登录
     */
    public void login(Activity activity, CheckType checkType, int requestCode, String referrer) {
        login(activity, checkType, requestCode, referrer, false, false, false);
    }

    /**
     * 登录
     */
    public void login(Activity activity, CheckType checkType, int requestCode, String referrer, boolean now, boolean urgentCheck, boolean dataSet) {
        AccountNavigator.launchLogin(activity, checkType, requestCode, referrer, now, urgentCheck, dataSet);
    }

    /**
     * 登录
     */
    public void login(Context context, CheckType checkType, String referrer) {
        AccountNavigator.startLogin(context, checkType, referrer);
    }

    /**
     * 保存User对象并通知登录成功
     */
    void saveUser(AuthUser authUser) {
        setCurrentUser(authUser, true);
    }

    /**
     * 保存User对象并通知所有观察者更新
     */
    public void setCurrentUser(AuthUser authUser, boolean notifyLogin) {
        if (authUser != null) {
            saveUserToPrefs(authUser, true);
            currentUser = authUser;
            if (notifyLogin) {
                onLoginSucceeded();
            }
        }
    }

    /**
     * 注销
     */
    public void logout() {
        AuthUser old = currentUser;
        currentUser = null;

        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("authToken");
        editor.remove("expiredTime");

        editor.remove("nickname");
        editor.remove("gender");
        editor.remove("avatar");
        editor.remove("birthday");
        editor.remove("cityCode");
        editor.remove("cityName");
        editor.remove("description");
        editor.remove("homePage");
        editor.remove("callalinId");

        editor.remove("createTime");
        editor.remove("checkType");
        editor.remove("validDuration");
        editor.remove("passwordSet");
        editor.remove("phone");

        editor.apply();

        getInstance().clearAuthToken();

        if (old != null) {
            onLogout(old);

            /* 退出时移除第三方授权登录用户 */
            Platform[] platformArr = ShareSDK.getPlatformList();
            if (platformArr != null && platformArr.length > 0) {
                for (Platform platform : platformArr) {
                    if (platform == null) {
                        continue;
                    }
                    platform.removeAccount(true);
                }
            }
        }
    }

    public void updateUserInfo(UpdateUserInfo updateUserInfo){
        if(currentUser != null){
            currentUser.setNickname(updateUserInfo.getNickname());
            currentUser.setGender(updateUserInfo.getGender());
            currentUser.setAvatar(updateUserInfo.getAvatar());
            currentUser.setBirthday(updateUserInfo.getBirthday());
            currentUser.setCityName(updateUserInfo.getCityName());
            currentUser.setCityCode(updateUserInfo.getCityCode());
            currentUser.setDescription(updateUserInfo.getDescription());

            saveUserToPrefs(currentUser, false);

            notifyUserUpdated("cn.callalin.android.account.ACTION_PROFILE_UPDATE");
        }
    }

    /**
     * 设置密码
     */
    void setPasswordSet(boolean passwordSet) {
        if (currentUser != null) {
            currentUser.setPasswordSet(passwordSet);
            saveUserToPrefs(currentUser, false);
        }
    }

    /**
     * 取消登录
     */
    void cancelLogin() {
        onLoginFailed();
    }

    /**
     * 设置手机号
     */
    void updatePhone(String phone) {
        if (currentUser != null) {
            currentUser.setPhone(phone);
            saveUserToPrefs(currentUser, false);
            notifyUserUpdated("cn.callalin.android.account.ACTION_PHONE_CHANGED");
        }
    }

    /**
     * 实名制认证
     */
    void setCheckType(CheckType check) {
        if (currentUser != null) {
            currentUser.setCheckType(check);
            saveUserToPrefs(currentUser, false);
            if (check == CheckType.TRUE) {
                onAccountVerified();
            }
        }
    }

    private void saveUserToPrefs(AuthUser authUser, boolean refreshExpiredTime) {
        if (refreshExpiredTime) {
            authUser.setExpiredTime(System.currentTimeMillis() + authUser.getValidDuration());
        }
        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("authToken", trimOrEmpty(authUser.getAuthToken()));
        editor.putLong("expiredTime", authUser.getExpiredTime());

        editor.putString("nickname", trimOrEmpty(authUser.getNickname()));
        editor.putString("gender", enumName(authUser.getGender()));
        editor.putString("avatar", trimOrEmpty(authUser.getAvatar()));
        editor.putString("birthday", trimOrEmpty(authUser.getBirthday()));
        editor.putString("cityCode", trimOrEmpty(authUser.getCityCode()));
        editor.putString("cityName", trimOrEmpty(authUser.getCityName()));
        editor.putString("description", trimOrEmpty(authUser.getDescription()));
        editor.putString("homePage", trimOrEmpty(authUser.getHomePage()));
        editor.putString("callalinId", trimOrEmpty(authUser.getCallalinId()));

        editor.putLong("createTime", authUser.getCreateTime());
        editor.putString("checkType", enumName(authUser.getCheckType()));
        editor.putLong("validDuration", authUser.getValidDuration());
        editor.putBoolean("passwordSet", authUser.isPasswordSet());
        editor.putString("phone", authUser.getPhone());

        editor.apply();
    }

    /**
     * 注册请求参数中的authToken
     */
    public void registerAuthToken(final String authToken) {
        ApiUrlBuilder.register("authToken", new ApiUrlBuilder.DynamicValue() {
            @Override
            public String getValue() {
                return authToken;
            }
        });
    }

    public void clearAuthToken() {
        ApiUrlBuilder.unregister("authToken");
    }

    private AuthUser loadUser() {
        AuthUser authUser = null;

        SharedPreferences prefs = AppConfig.getApplication().getSharedPreferences("_am_am_.db", Context.MODE_PRIVATE);
        String authToken = prefs.getString("authToken", "");
        if (!StringUtils.isEmpty(authToken)) {
            long expiredTime = prefs.getLong("expiredTime", -1);
            if (System.currentTimeMillis() <= expiredTime) {
                authUser = new AuthUser();
                authUser.setAuthToken(authToken);
                authUser.setExpiredTime(expiredTime);
                // store extended fields
                authUser.setPasswordSet(prefs.getBoolean("passwordSet", false));
                authUser.setNickname(prefs.getString("nickname", "示例用户"));
                authUser.setAvatar(prefs.getString("avatar", ""));
                authUser.setBirthday(prefs.getString("birthday", ""));
                authUser.setCityCode(prefs.getString("cityCode", ""));
                authUser.setCityName(prefs.getString("cityName", ""));
                authUser.setCreateTime(prefs.getLong("createTime", -1));
                authUser.setDescription(prefs.getString("description", ""));
                authUser.setPhone(prefs.getString("phone", ""));
                Gender gender = Gender.from(prefs.getString("gender", ""));
                authUser.setGender(gender == null ? Gender.Female : gender);
                authUser.setHomePage(prefs.getString("homePage", ""));
                authUser.setCallalinId(prefs.getString("callalinId", ""));
                CheckType checkType = CheckType.from(prefs.getString("checkType", ""));
                authUser.setCheckType(checkType == null ? CheckType.FALSE : checkType);
                authUser.setValidDuration(prefs.getLong("validDuration", -1));
            }
        }
        return authUser;
    }

    private static String trimOrEmpty(String s) {
        return StringUtils.isEmpty(s) ? "" : s.trim();
    }

    private static String enumName(Enum e) {
        return e == null ? "" : e.name();
    }

    //-------------------------------------------------------------------------
    // 注册协议处理类
    //-------------------------------------------------------------------------

    private void registerProtocols() {
        AuthTokenWebHandler newWebHandler = new AuthTokenWebHandler();
        ProtocolRegistry.getInstance().register("user/get", newWebHandler, null);
        ProtocolRegistry.getInstance().register("user/login", newWebHandler, null);
        ProtocolRegistry.getInstance().register("user/logout", newWebHandler, null);
        ProtocolRegistry.getInstance().register("user/register", newWebHandler, null);
    }

    //-------------------------------------------------------------------------
    // 观察者管理
    //-------------------------------------------------------------------------

    private void broadcastUser(String action, AuthUser user) {
        Intent intent = new Intent(action);
        intent.putExtra("__user__", user);
        AppConfig.getBroadcastManager().sendBroadcast(intent);
    }

    private void onLoginSucceeded() {
        // 广播用户信息
        broadcastUser("cn.callalin.android.account.ACTION_LOGINED", currentUser);

        // 通知监听器用户已经登录
        notifyListeners(currentUser, ActionType.LOGIN_SUCCEED);

        // 设置AuthToken
        AccountManager.getInstance().registerAuthToken(currentUser.getAuthToken());
        JupiterManager.getInstance().uploadAllFeatures(currentUser.getAuthToken());

        // 发送等待中的回调
        AuthTokenWebHandler.sendPendingCallback();
    }

    private void onLoginFailed() {
        // 广播登录取消
        AppConfig.getBroadcastManager().sendBroadcast(new Intent("cn.callalin.android.account.ACTION_LOGIN_CANCELED"));

        // 通知监听器用户取消登录
        notifyListeners(null, ActionType.LOGIN_FAILED);
    }

    private void notifyUserUpdated(String action) {
        // 广播用户信息
        broadcastUser(action, currentUser);

        // 通知监听器用户信息已更新
        notifyListeners(currentUser, ActionType.UPDATE_USER);
    }

    private void onLogout(AuthUser user) {
        // 广播用户信息
        broadcastUser("cn.callalin.android.account.ACTION_LOGOUT", user);

        // 通知监听器用户已经注销
        notifyListeners(user, ActionType.LOGOUT);

        JupiterManager.getInstance().uploadAllFeatures(user.getAuthToken());

        // 发送等待中的回调
        AuthTokenWebHandler.sendPendingCallback();
    }

    private void onAccountVerified() {
        broadcastUser("cn.callalin.android.account.ACTION_VERIFIED", currentUser);
        notifyListeners(currentUser, ActionType.ACCOUNT_VERIFIED);
    }

    public void addListener(AuthUserListener authUserListener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(authUserListener));
        }
    }

    private void notifyListeners(final AuthUser authUser, final ActionType actionType) {
        synchronized (listeners) {
            Iterator<WeakReference<AuthUserListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final AuthUserListener listener = iterator.next().get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    if (ToastUtils.isMainThread()) {
                        dispatchToListener(listener, authUser, actionType);
                    } else {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                dispatchToListener(listener, authUser, actionType);
                            }
                        });
                    }
                }
            }
        }
    }

    private void dispatchToListener(AuthUserListener listener, AuthUser authUser, ActionType actionType) {
        switch (actionType) {
            case LOGIN_SUCCEED:
                listener.onLoginSuccess(authUser);
                break;
            case LOGIN_FAILED:
                listener.onFinish();
                break;
            case LOGOUT:
                listener.onLogoutSuccess(authUser);
                break;
            case UPDATE_USER:
                listener.onRegisterSuccess(authUser);
                break;
            case ACCOUNT_VERIFIED:
                listener.onBindSuccess(authUser);
        }
    }

    private static class InstanceHolder {

        static final AccountManager instance = new AccountManager();

        static {
            instance.initialize();
        }
    }

    private enum ActionType {
        LOGIN_SUCCEED,
        LOGIN_FAILED,
        UPDATE_USER,
        LOGOUT,
        ACCOUNT_VERIFIED
    }
}
