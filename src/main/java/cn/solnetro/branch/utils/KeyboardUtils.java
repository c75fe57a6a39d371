package cn.solnetro.branch.utils;

import android.view.View;

/**
 * Hides the soft keyboard of a field (the shared base's KeyboardUtils).
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        cn.solnetro.base.common.helper.KeyboardUtils.hideKeyboard(view);
    }
}
