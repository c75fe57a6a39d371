/*
 * Keeps a button enabled only while a given EditText holds text. The button is disabled at half
 * opacity otherwise. The state is set once in the constructor from the current text and then
 * refreshed after every edit.
 */
package cn.callalin.android.account.countdown;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.core.utils.StringUtils;

public class SmsCodeWatcher implements TextWatcher {

    private EditText codeInput;
    private Button button;

    public SmsCodeWatcher(EditText codeInput, Button button) {
        this.codeInput = codeInput;
        this.button = button;

        // Syncs the button immediately, so prefilled text does not leave it disabled until the
        // first keystroke.
        if (StringUtils.isNotEmpty(codeInput.getText().toString())) {
            showEnabled();
        } else {
            showDisabled();
        }
    }

    public void showEnabled() {
        button.setAlpha(1.0F);
        button.setEnabled(true);
    }

    public void showDisabled() {
        button.setAlpha(0.5F);
        button.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-reads the watched input rather than the Editable argument, so the result depends only
        // on codeInput.
        if (StringUtils.isNotEmpty(codeInput.getText().toString())) {
            showEnabled();
        } else {
            showDisabled();
        }
    }

}
