package cn.callalin.android.core.api.verify.geetest;

/**
 * 刷新行为验证码的结果：请求 id（提交答案时带上）与验证码参数（JSON 文本：gt、challenge、success）
 */
public class GeetestCheckInfo {

    private String reqId;
    private String content;

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
