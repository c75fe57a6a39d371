/*
 * Adds string helpers to the core StringUtils: a blank check, and masking that keeps only the last
 * characters of a value visible.
 */
package cn.solnetro.base.common.helper;

import cn.callalin.android.core.utils.StringUtils;

public class MaskUtils extends StringUtils {

    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * 只保留末尾 keepCount 个字符，其余替换为 *
     */
    public static String maskText(String text, int keepCount) {
        // A null text gives an empty string, not a masked one.
        if (text == null) {
            return "";
        }
        char[] chars = text.toCharArray();
        int len = chars.length;
        // A text no longer than keepCount returns a fixed placeholder, so a short value is never
        // shown. For example, "13812345678" with keepCount 4 masks its first 7 characters, giving
        // "*******5678".
        if (len <= keepCount) {
            return "×××××";
        }
        for (int i = 0, size = len - keepCount; i < size; i++) {
            chars[i] = '*';
        }
        return new String(chars);
    }

}
