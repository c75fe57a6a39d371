/*
 * Returns the current account's auth token, or null when AccountManager has no current user.
 */
package cn.callalin.android.jupiter.feature;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;

public class AuthTokenHelper {

    public static String getAuthToken() {
        AuthUser user = AccountManager.getInstance().getCurrentUser();
        return user == null ? null : user.getAuthToken();
    }
}
