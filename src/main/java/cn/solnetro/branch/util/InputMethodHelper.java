package cn.solnetro.branch.util;

import android.view.View;

import cn.solnetro.base.common.helper.KeyboardUtils;

/**
 * Hides the soft keyboard of a field.
 */
public class InputMethodHelper {

    public static void hideSoftInput(View view) {
        KeyboardUtils.hideKeyboard(view);
    }
}
