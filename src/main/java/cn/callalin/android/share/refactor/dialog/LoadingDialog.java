/*
 * A ProgressDialog whose indeterminate spinner is tinted with the module's progress bar color.
 * ShareDialogFragment shows it while share data is being fetched.
 */
package cn.callalin.android.share.refactor.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ProgressBar;

import cn.callalin.android.framework.core.R;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress view exists only after super.onCreate has built the layout. The null check
        // skips tinting when that layout has no android.R.id.progress view.
        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        int color = getContext().getResources().getColor(R.color.share_manager__progress_bar_color);
        if (progressBar != null) {
            // SRC_ATOP keeps the spinner's shape and replaces its pixels with the color.
            progressBar.getIndeterminateDrawable().setColorFilter(color,
                    PorterDuff.Mode.SRC_ATOP);
        }
    }


}
