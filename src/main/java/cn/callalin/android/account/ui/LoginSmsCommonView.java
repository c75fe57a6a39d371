/*
 * Binds the SMS login widgets from an inflated layout and returns them, with the view itself as
 * the item view.
 */
package cn.callalin.android.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ItemView;

public class LoginSmsCommonView extends LoginSmsBaseView implements ItemView {

    public LoginSmsCommonView(Context context) {
        super(context);
    }

    public LoginSmsCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lookups run only after inflation has finished, so every getter returns null before that
     * and for an instance created in code without a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The layout must define these four ids; a missing id leaves its field null.
     */
    private void initViews() {
        usernameInput = (EditText) findViewById(R.id.username_input);
        codeInput = (EditText) findViewById(R.id.code_input);
        resendInput = (Button) findViewById(R.id.btn_resend_input);
        okBtn = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Button getResendInput() {
        return resendInput;
    }

    @Override
    public EditText getUsernameInput() {
        return usernameInput;
    }

    @Override
    public EditText getCodeInput() {
        return codeInput;
    }

    @Override
    public Button getOkBtn() {
        return okBtn;
    }
}
