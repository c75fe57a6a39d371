package cn.callalin.android.account.callback;

import android.support.annotation.NonNull;

import cn.callalin.android.account.data.AuthUser;

/**
 * Callbacks for account lifecycle events. Every callback except onFinish receives a non-null user.
 */
public interface AuthUserListener {

    /**
     * 登录成功
     *
     * @param user 登录用户信息
     */
    void onLoginSuccess(@NonNull AuthUser user);

    /**
     * 注册成功
     *
     * @param user 注册用户信息
     */
    void onRegisterSuccess(@NonNull AuthUser user);

    /**
     * 绑定成功
     *
     * @param user 绑定用户信息
     */
    void onBindSuccess(@NonNull AuthUser user);

    /**
     * 登出成功
     *
     * @param user 登出用户信息
     */
    void onLogoutSuccess(@NonNull AuthUser user);

    /**
     * 关闭页面
     */
    void onFinish();
}
