/*
 * Declares the widgets an SMS login form exposes: subclasses assign the protected fields from
 * their own layout and return them through the abstract getters, so callers can handle any variant
 * the same way.
 */
package cn.callalin.android.account.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.callalin.android.ui.framework.mvp.ItemView;

public abstract class LoginSmsBaseView extends RelativeLayout implements ItemView {
    protected EditText usernameInput;
    protected EditText codeInput;
    protected Button okBtn;
    protected Button resendInput;


    public LoginSmsBaseView(Context context) {
        super(context);
    }

    public LoginSmsBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public abstract Button getResendInput();

    public abstract EditText getUsernameInput();

    public abstract EditText getCodeInput();

    public abstract Button getOkBtn();

}
