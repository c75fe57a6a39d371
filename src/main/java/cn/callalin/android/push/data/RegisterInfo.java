package cn.callalin.android.push.data;

/**
 * 推送平台注册成功后的信息。
 */
public class RegisterInfo {

    private String registerId;

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }
}
