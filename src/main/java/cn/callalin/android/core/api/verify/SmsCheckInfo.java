package cn.callalin.android.core.api.verify;

/**
 * 发送验证短信的结果：短信 id（提交验证码时带上）与可重发前的剩余秒数
 */
public class SmsCheckInfo {

    private String smsId;
    private int restSeconds;

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public int getRestSeconds() {
        return restSeconds;
    }

    public void setRestSeconds(int restSeconds) {
        this.restSeconds = restSeconds;
    }
}
