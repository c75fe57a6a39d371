package cn.callalin.android.core.activity.refactorwebview;

/**
 * 打开网页时是否给地址补充客户端默认参数（见 WebPageController.prepareUrl）
 */
public enum ParamsMode {
    /**
     * 只给白名单（内部）域名补充
     */
    WHITE_LIST,
    /**
     * 不补充
     */
    NONE
}
