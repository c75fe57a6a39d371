package cn.callalin.android.account.api.data;

import java.io.Serializable;

/**
 * Data of the small account answers: a session or SSO token (SSO sign-in), an SMS token (verify-sms steps), a captcha token (captcha verify) or the new phone number (change phone).
 */
public class CommonResponse implements Serializable {
    private String sessionId;
    private String ssoToken;
    private String smsToken;
    private String captchaToken;
    private String phoneNumber;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getSmsToken() {
        return smsToken;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
