/*
 * Turns raw prices into text in units of ten thousand (万), keeping at most two decimals and
 * showing "暂无报价" (no quote) when the result is zero. count is a separate size helper that accepts
 * null.
 */
package cn.callalin.android.select.car.library.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Collection;

public class PriceFormatter {

    public static int count(Collection list) {
        return list != null ? list.size() : 0;
    }

    private static String formatDecimal(double value) {
        // "#.##" keeps at most two decimals and drops trailing zeros, so 12.5 gives "12.5" and
        // 0.004 gives "0".
        return value == 0 ? "0" : new DecimalFormat("#.##").format(value);
    }

    public static String formatPrice(double price) {
        String priceStr = formatDecimal(price / 10000);
        // Example: 125000 becomes 12.5 and prints "12.5 万", while 40 becomes 0.004, formats to "0"
        // and shows the no-quote text.
        return TextUtils.isEmpty(priceStr) || "0".equals(priceStr) ? "暂无报价" : priceStr + " 万";
    }

    private static String buildPriceRange(double priceMin, double priceMax) {
        String result;
        if (priceMin == 0 && priceMax == 0) {
            result = "0";
        } else if (priceMin == 0) {
            result = formatDecimal(priceMax);
        } else if (priceMax == 0) {
            result = formatDecimal(priceMin);
        } else {
            result = formatDecimal(priceMin);
            String priceMaxStr = formatDecimal(priceMax);
            // Bounds that format alike collapse to one value: 100000 and 100001 both give "10", so
            // the range prints "10 万", whereas 100000 and 200000 print "10-20 万".
            if (!result.equals(priceMaxStr)) {
                result = result + "-" + priceMaxStr;
            }
        }
        return result;
    }

    public static String formatPriceRange(double priceMin, double priceMax) {
        String priceStr = buildPriceRange(priceMin / 10000, priceMax / 10000);
        return TextUtils.isEmpty(priceStr) || "0".equals(priceStr) ? "暂无报价" : priceStr + " 万";
    }

    public static String formatPriceNoZero(double price) {
        String priceStr = formatDecimal(price / 10000);
        return TextUtils.isEmpty(priceStr) || "0".equals(priceStr) ? "0" : priceStr;
    }
}
