/*
 * Shows a two-button choice dialog whose title, button texts and callbacks are set through chained
 * setters. onCreateView inflates the layout, and initViews copies the stored strings onto the
 * views, so the setters must run before the view is created to take effect. A click on either
 * button runs the matching callback, if one was set, and then dismisses the dialog.
 */
package cn.solnetro.base.common.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;

import com.sawa.module.R;

/**
 * 通用双按钮选择弹层
 */
public class OptionDialog extends cn.solnetro.base.activity.BaseDialogFragment implements View.OnClickListener {
    private String title;
    private String leftText;
    private String rightText;
    private Callback positiveCallback;
    private Callback negativeCallback;

    private TextView leftButton;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = View.inflate(getContext(), R.layout.dh__dialog_optional, null);
        initViews(root);
        return root;
    }


    /**
     * Any view other than the left button is treated as the right one, since only these two views
     * get this listener. The callback runs before dismiss is called.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton)
            onLeftClick();
        else
            onRightClick();

        dismiss();
    }

    /**
     * The left button is tied to positiveCallback, which is the first argument of setCallbacks.
     */
    private void onLeftClick() {
        if (positiveCallback != null)
            positiveCallback.onClick();
    }

    private void onRightClick() {
        if (negativeCallback != null)
            negativeCallback.onClick();
    }

    private void initViews(final View root) {
        TextView titleView = (TextView) root.findViewById(R.id.tv_title);
        leftButton = (TextView) root.findViewById(R.id.tv_left);
        TextView rightButton = (TextView) root.findViewById(R.id.tv_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A null or empty title or button text leaves the text the layout already shows.
        if (StringUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }
        if (StringUtils.isNotEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (StringUtils.isNotEmpty(rightText)) {
            rightButton.setText(rightText);
        }

    }


    public OptionDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The left text pairs with the positive callback and the right text with the negative one.
     */
    public OptionDialog setButtonTexts(String leftText, String rightText) {
        this.leftText = leftText;
        this.rightText = rightText;
        return this;
    }


    public OptionDialog setCallbacks(Callback positive, Callback negative) {
        this.positiveCallback = positive;
        this.negativeCallback = negative;
        return this;
    }

    public static interface Callback {
        void onClick();
    }

}
