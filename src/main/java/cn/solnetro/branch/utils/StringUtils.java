package cn.solnetro.branch.utils;

import cn.solnetro.base.common.helper.MaskUtils;

/**
 * Text checks of the framework plus masking of VINs and similar numbers (only the last
 * characters stay readable).
 */
public class StringUtils extends cn.callalin.android.core.utils.StringUtils {

    public static String maskString(String text, int keepCount) {
        return MaskUtils.maskText(text, keepCount);
    }

    public static String format(String text, int keepCount) {
        return maskString(text, keepCount);
    }
}
