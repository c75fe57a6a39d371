/*
 * Builds Snackbars styled for errors. The error background color is set on the Snackbar view, and
 * its message and action text views, found by resource name, get the error text color and the
 * action color selector.
 */
package cn.callalin.android.ui.framework.utils;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

public class SnackbarUtils {

    public static Snackbar showErrorSnackbar(View anchorView, int textResId) {
        // Duration 0 is Snackbar.LENGTH_LONG.
        return buildErrorSnackbar(anchorView, StringUtils.getStringResource(textResId), 0);
    }

    private static Snackbar buildErrorSnackbar(View anchorView, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(anchorView, text, duration);
        snackbar.getView().setBackgroundResource(R.color.ui_framework__snackbar_error_bg_color);
        TextView snackbarTextView = (TextView) snackbar.getView().findViewById(ResourceIdUtils.getViewId("snackbar_text"));
        TextView snackbarActionView = (TextView) snackbar.getView().findViewById(ResourceIdUtils.getViewId("snackbar_action"));
        // Either view may not be found by its name, so each one is recolored only when present.
        if (snackbarTextView != null) {
            snackbarTextView.setTextColor(ResourceIdUtils.getResources().getColor(R.color.ui_framework__snackbar_error_text_color));
        }
        if (snackbarActionView != null) {
            snackbarActionView.setTextColor(ResourceIdUtils.getResources().getColorStateList(R.color.ui_framework__snackbar_error_action_selector));
        }
        return snackbar;
    }

}
