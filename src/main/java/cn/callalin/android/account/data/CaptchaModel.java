package cn.callalin.android.account.data;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * Where a CaptchaPresenter fetches its captcha from (a path on the account host).
 */
public class CaptchaModel implements BaseModel {

    public final String requestUrl;

    public CaptchaModel(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
