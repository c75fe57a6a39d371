/*
 * Callback that hands a PopupCaptchaResponse to the code showing the image captcha.
 */
package cn.callalin.android.account.activity;

import cn.callalin.android.account.api.data.PopupCaptchaResponse;

/**
 * 验证码（图形）弹窗的通知回调
 */
public interface PopupCaptchaCallback {

    void onPopupCaptcha(PopupCaptchaResponse captchaResponse);

}
