package cn.callalin.android.core.activity.refactorwebview.model;

/**
 * 网页里一次拨号的号码与来源（分组、来源地址、标题）
 */
public class CallInfo {
    public String phone;
    public String title;
    public String group;
    public String source;
}
