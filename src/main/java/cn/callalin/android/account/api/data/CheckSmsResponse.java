package cn.callalin.android.account.api.data;

import java.io.Serializable;

/**
 * Answer of the "check" step that sends an SMS code: the id of the sent SMS, the seconds left
 * before another may be asked for, and whether the phone is already verified. A server that fills
 * smsCode (and a delay in seconds) lets the screen type the code in by itself.
 */
public class CheckSmsResponse implements Serializable {

    private String smsId;
    private String smsCode;
    private CheckType checkType;
    private long delay;
    private int restSeconds;

    /**
     * A response for a step that sends no SMS (the phone is already verified): no SMS id, no
     * countdown.
     */
    public static CheckSmsResponse getMockResponse(CheckType checkType) {
        CheckSmsResponse response = new CheckSmsResponse();
        response.setCheckType(checkType);
        return response;
    }

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    public void setCheckType(CheckType checkType) {
        this.checkType = checkType;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public int getRestSeconds() {
        return restSeconds;
    }

    public void setRestSeconds(int restSeconds) {
        this.restSeconds = restSeconds;
    }
}
