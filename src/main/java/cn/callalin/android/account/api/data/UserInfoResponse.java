package cn.callalin.android.account.api.data;

import cn.callalin.android.account.data.AuthUser;

/**
 * A signed-in user as the server returns it; newAccount and smsToken tell the SMS sign-in that the account was just created and must set a password.
 */
public class UserInfoResponse extends AuthUser {
    private boolean newAccount;
    private String smsToken;

    public boolean isNewAccount() {
        return newAccount;
    }

    public void setNewAccount(boolean newAccount) {
        this.newAccount = newAccount;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }
}
