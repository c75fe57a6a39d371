/*
 * Converts strings to numbers without throwing. Each method returns null, or a given default for
 * the int variants, when the input is null or not a valid number of that type, including
 * out-of-range values.
 */
package cn.callalin.android.core.utils;

public class NumberParser {

    public static Float toFloatOrNull(String value) {
        Float v = null;
        try {
            if (value != null) {
                // Float.valueOf trims surrounding whitespace and accepts forms such as "1e3" or
                // "NaN".
                v = Float.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }

    public static Double toDoubleOrNull(String value) {
        Double v = null;
        try {
            if (value != null) {
                v = Double.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }


    public static Long toLongOrNull(String value) {
        Long v = null;
        try {
            if (value != null) {
                // "9223372036854775808" overflows long and yields null; "12.0" is rejected too.
                v = Long.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }

    /**
     * Returns 0 for null, "", "abc", "1.5" or "2147483648", so a caller cannot tell a parsed 0
     * from a failure.
     */
    public static int toInt(String value) {
        return toIntOrDefault(value, 0);
    }

    public static int toIntOrDefault(String value, int defaultValue) {
        int v = defaultValue;
        try {
            if (value != null) {
                v = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }

    public static Integer toIntegerOrNull(String value) {
        Integer v = null;
        try {
            if (value != null) {
                v = Integer.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }

    public static Short toShortOrNull(String value) {
        Short v = null;
        try {
            if (value != null) {
                // The short range is -32768 to 32767, so "40000" yields null.
                v = Short.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }

    public static Byte toByteOrNull(String value) {
        Byte v = null;
        try {
            if (value != null) {
                // The byte range is -128 to 127, so "200" yields null.
                v = Byte.valueOf(value);
            }
        } catch (NumberFormatException e) {
        }
        return v;
    }
}
