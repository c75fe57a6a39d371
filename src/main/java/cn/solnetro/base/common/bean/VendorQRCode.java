package cn.solnetro.base.common.bean;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * A vendor's pay QR codes (WeChat and Alipay).
 */
public class VendorQRCode implements BaseModel {

    private String wxCode;
    private String aliCode;

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    public String getAliCode() {
        return aliCode;
    }

    public void setAliCode(String aliCode) {
        this.aliCode = aliCode;
    }
}
