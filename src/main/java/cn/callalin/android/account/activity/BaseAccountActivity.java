/*
 * Shared base for the account screens: it paints the window white and keeps one loading dialog per
 * activity, created on first use by getLoadingDialog and released in onDestroy, plus a helper that
 * flips an EditText between masked and plain password text.
 */
package cn.callalin.android.account.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.config.BaseStatusBarActivity;

public abstract class BaseAccountActivity extends BaseStatusBarActivity {
    private LoadingDialog loadingDialog;

    /**
     * Goes through getLoadingDialog, so the dialog is created here on first use.
     */
    public void showLoading(String message) {
        getLoadingDialog().setMessage(message);
    }

    /**
     * Shows the password in plain text if it is hidden, hides it otherwise, and keeps the cursor
     * at the end.
     */
    protected void togglePasswordVisible(EditText passwordEdit) {
        if (passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.length());
    }

    public void dismissLoading() {
        // Checks the field directly so that dismissing never creates a dialog just to dismiss it.
        if (loadingDialog != null) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropped so the finished activity no longer holds the dialog.
            loadingDialog = null;
        }
    }

    protected LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }
}
