package cn.callalin.android.ui.framework.http.model;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * 需要整个响应（success、errorCode、message）而不只是 data 的 model 的父类；ModelRequest 对它映射整个 JSON
 */
public class BaseErrorModel implements BaseModel {

    private boolean success;
    private int errorCode;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
