/*
 * Shows a short message in a transparent dialog that stays up on outside touches; setMessage both
 * sets the text and shows the dialog, so there is no separate show step.
 */
package cn.callalin.android.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.Account__Dialog_Transparent);
        this.context = context;
        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        setContentView(R.layout.account__dialog_loading);
        messageView = (TextView) findViewById(R.id.text);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        show();
    }

}
