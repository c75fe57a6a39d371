package cn.callalin.android.core.utils;

import android.content.Context;
import android.util.TypedValue;

import cn.callalin.android.core.config.AppConfig;

/**
 * dp 与像素换算
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dipToPx(float dip) {
        return dipToPx(AppConfig.getApplication(), dip);
    }

    public static int dipToPx(Context context, float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int pxToDip(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
