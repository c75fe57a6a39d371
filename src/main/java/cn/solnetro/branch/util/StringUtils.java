package cn.solnetro.branch.util;

/**
 * Text checks of the framework plus the plan number label of a quote list.
 */
public class StringUtils extends cn.callalin.android.core.utils.StringUtils {

    /** The label of the n-th plan (1-based), e.g. 方案1. */
    public static String formatIndex(int index) {
        return "方案" + index;
    }
}
