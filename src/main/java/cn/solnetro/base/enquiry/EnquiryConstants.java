/*
 * Holds source-only annotations for enquiry type and status, and maps an enquiry type number to
 * its display label.
 */
package cn.solnetro.base.enquiry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Desc:询价模块相关常量的定义
 */

public class EnquiryConstants {

    /**
     * 询价类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * 询价状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    /**
     * 获取询价项中文名称
     *
     * @param type 询价项对应的类型
     * @return 询价项中文名称
     */
    public static String getLabel(@Type int type) {
        String label = null;
        // Only types 0 to 5 have a label. Any other value falls to default and the method returns
        // null, so callers must handle null.
        switch (type) {
            case 0:
                label = "";
                break;
            case 1:
                label = "";
                break;
            case 2:
                label = "";
                break;
            case 3:
                label = "";
                break;
            case 4:
                label = "";
                break;
            case 5:
                label = "";
                break;
            default:
                break;
        }
        return label;
    }
}
