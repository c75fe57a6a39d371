package cn.callalin.android.account.api.data;

/**
 * Answer of /third/login.htm: bind is false when the QQ/WeChat account has no phone bound yet (the user is then sent to bind one).
 */
public class ThirdLoginResponse extends UserInfoResponse {
    private boolean bind;

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }
}
