package cn.callalin.android.account.api.data;

/**
 * The captcha asked for by the server with error 30000: the dialog title and the url the typed code is posted to.
 */
public class PopupCaptchaResponse extends CaptchaResponse {
    private String title;
    private String verifyUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }
}
