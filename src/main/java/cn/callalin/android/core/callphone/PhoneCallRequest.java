package cn.callalin.android.core.callphone;

/**
 * 一次拨号请求：号码、来源分组与来源、显示标签，是否需要用户确认
 */
public class PhoneCallRequest {

    private final String phone;
    private final String group;
    private final String source;
    private final String label;
    private boolean needConfirm;

    public PhoneCallRequest(String phone, String group, String source, String label) {
        this.phone = phone;
        this.group = group;
        this.source = source;
        this.label = label;
    }

    public String getPhone() {
        return phone;
    }

    public String getGroup() {
        return group;
    }

    public String getSource() {
        return source;
    }

    public String getLabel() {
        return label;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }
}
