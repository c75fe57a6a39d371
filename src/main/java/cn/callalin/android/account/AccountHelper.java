package cn.callalin.android.account;

import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.data.AuthUser;

public class AccountHelper {

    public static String getLastLoginMobile() {
        return AccountManager.getInstance().getLastLoginMobile();
    }

    public static void saveLastLoginMobile(String mobile) {
        AccountManager.getInstance().saveLastLoginMobile(mobile);
    }

    public static void updatePhone(String phone) {
        AccountManager.getInstance().updatePhone(phone);
    }

    public static void cancelLogin() {
        AccountManager.getInstance().cancelLogin();
    }

    public static void setCheckType(CheckType checkType) {
        AccountManager.getInstance().setCheckType(checkType);
    }

    public static void setPasswordSet(boolean passwordSet) {
        AccountManager.getInstance().setPasswordSet(passwordSet);
    }

    public static void saveUser(AuthUser authUser) {
        AccountManager.getInstance().saveUser(authUser);
    }
}
