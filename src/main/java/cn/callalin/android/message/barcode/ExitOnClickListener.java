package cn.callalin.android.message.barcode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the scanner when its error dialog is answered or cancelled.
 */
public final class ExitOnClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public ExitOnClickListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
