/*
 * String helpers for resource lookup, Pinyin conversion with pinyin4j, a character-range test and
 * blank checks; isEmpty is the blank test shared by isNotEmpty and isEmptyOrNull.
 */
package cn.callalin.android.core.utils;

import android.util.Log;

import cn.callalin.android.core.config.AppConfig;

public class StringUtils {
    public static String getStringResource(int id) {
        return AppConfig.getApplication().getString(id);
    }

    /**
     * Trims the input, then builds lowercase Pinyin without tones. Each character from U+4E00 to
     * U+9FA5 adds its first reading, each uppercase A–Z is kept, and every other character is
     * dropped. For example, "Ab中" gives "azhong". A null input throws NullPointerException at
     * trim; an exception inside the loop is logged and the partial output is returned.
     */
    public static String toPinyin(String chinese) {
        //java pinyin
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format =
                new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        char[] input = chinese.trim().toCharArray();
        String output = "";
        try {
            for (int i = 0; i < input.length; i++) {
                if (Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    output += temp[0];
                } else if (input[i] >= 'A' && input[i] <= 'Z') {
                    output += Character.toString(input[i]);
                    output = output.toLowerCase();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return output;
    }

    public static Boolean isChinese(String zh) {
        // Starts true, so null or blank input returns true; otherwise the result turns false once
        // any character falls outside U+0391 to U+FFE5.
        Boolean flag = true;
        if (isNotEmpty(zh)) {
            for (int i = 0; i < zh.length(); i++) {
                String oneWord = zh.substring(i, i + 1);
                if (!oneWord.matches("[\\u0391-\\uFFE5]"))
                    flag = false;
            }
        }
        return flag;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmptyOrNull(String str) {
        // Also treats the exact text "null" as empty, while " null " is not matched by this check.
        return isEmpty(str) || "null".equals(str);
    }
}
