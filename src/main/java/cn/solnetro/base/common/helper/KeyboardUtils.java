/*
 * Shows, hides or toggles the soft keyboard and reports whether the input method is active. Each
 * call fetches the InputMethodManager from the application context.
 */
package cn.solnetro.base.common.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.callalin.android.core.config.AppConfig;

public class KeyboardUtils {

    public static void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS as the hide flag means the toggle does not hide a keyboard the user
        // opened explicitly.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) AppConfig.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard shown until it is explicitly hidden. The view passed in
        // is the one meant to receive input.
        imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(View focusView) {
        InputMethodManager imm = (InputMethodManager) AppConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The view's window token identifies which window's keyboard to hide. The call is skipped
        // when no input method is active.
        if (imm.isActive())
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * 判断输入法是否处于激活状态
     *
     * @return true : 输入法激活, false : 输入法未激活
     */
    public static boolean isKeyboardActive() {
        InputMethodManager imm = (InputMethodManager) AppConfig.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }
}
