/*
 * Holds the options for an SMS login screen: the phone number, the from value and three skip
 * flags. Each setter returns the same instance so that calls can be chained. LoginSmsPresenter
 * reads the phone number to prefill its input, and reads skipCaptcha when opening the SMS check
 * dialog.
 */
package cn.callalin.android.account.data;

import cn.callalin.android.ui.framework.mvp.BaseModel;

public class LoginSmsModel implements BaseModel {

    private String phoneNumber;
    private String from;
    private boolean isSkipSetPassword;
    private boolean isSkipSetUserInfo;
    private boolean skipCaptcha;

    public String getFrom() {
        return from;
    }

    /**
     * Returns this so that calls like new LoginSmsModel().setPhoneNumber(p).setSkipCaptcha(true)
     * chain.
     */
    public LoginSmsModel setFrom(String from) {
        this.from = from;

        return this;
    }

    public boolean isSkipSetPassword() {
        return isSkipSetPassword;
    }

    public LoginSmsModel setSkipSetPassword(boolean isSkipSetPassword) {
        this.isSkipSetPassword = isSkipSetPassword;

        return this;
    }

    public boolean isSkipSetUserInfo() {
        return isSkipSetUserInfo;
    }

    public LoginSmsModel setSkipSetUserInfo(boolean isSkipSetUserInfo) {
        this.isSkipSetUserInfo = isSkipSetUserInfo;

        return this;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public LoginSmsModel setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;

        return this;
    }

    public boolean isSkipCaptcha() {
        return skipCaptcha;
    }

    public LoginSmsModel setSkipCaptcha(boolean skipCaptcha) {
        this.skipCaptcha = skipCaptcha;

        return this;
    }
}
