package cn.callalin.android.account.api.data;

import java.io.Serializable;

/**
 * An image captcha: its id (sent back with the typed code) and the image url.
 */
public class CaptchaResponse implements Serializable {
    private String captchaId;
    private String captchaUrl;

    public String getCaptchaId() {
        return captchaId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public void setCaptchaUrl(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }
}
