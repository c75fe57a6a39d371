package cn.callalin.android.push;

/**
 * 推送点击后的处理结果，以名称上报到 /api/open/push/count.htm。
 */
public enum PushStatus {
    /**
     * 已打开对应页面或链接
     */
    OPEN,
    /**
     * 内容无法打开
     */
    ILLEGAL
}
