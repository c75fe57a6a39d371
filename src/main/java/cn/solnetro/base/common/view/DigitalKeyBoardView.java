/*
 * A numeric keypad view: it inflates a layout of ten digit keys and a back key, handles their
 * clicks itself, and forwards each press to an OnKeyDownListener as a single int code. A digit is
 * sent as its value and the back key as -1. Presses made while no listener is set are dropped.
 */
package cn.solnetro.base.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sawa.module.R;

public class DigitalKeyBoardView extends LinearLayout implements View.OnClickListener {

    /**
     * One listener at a time: the setter replaces it, and null silences the keypad.
     */
    private OnKeyDownListener listener;

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        this.listener = listener;
    }

    /**
     * All three constructors run initKeys, so the keys are wired whether the view is created from
     * code or from XML.
     */
    public DigitalKeyBoardView(Context context) {
        super(context);
        initKeys();
    }

    public DigitalKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeys();
    }

    public DigitalKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKeys();
    }

    /**
     * Inflates the layout into this view before the lookups, because findViewById searches the
     * inflated children. Each key id must exist in that layout, or findViewById returns null and
     * setOnClickListener throws.
     */
    private void initKeys() {
        inflate(getContext(), R.layout.dh__view_digital_key_board, this);
        findViewById(R.id.tv_key_0).setOnClickListener(this);
        findViewById(R.id.tv_key_1).setOnClickListener(this);
        findViewById(R.id.tv_key_2).setOnClickListener(this);
        findViewById(R.id.tv_key_3).setOnClickListener(this);
        findViewById(R.id.tv_key_4).setOnClickListener(this);
        findViewById(R.id.tv_key_5).setOnClickListener(this);
        findViewById(R.id.tv_key_6).setOnClickListener(this);
        findViewById(R.id.tv_key_7).setOnClickListener(this);
        findViewById(R.id.tv_key_8).setOnClickListener(this);
        findViewById(R.id.tv_key_9).setOnClickListener(this);
        findViewById(R.id.tv_key_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_key_0) {
            notifyKey(0);
        } else if (id == R.id.tv_key_1) {
            notifyKey(1);
        } else if (id == R.id.tv_key_2) {
            notifyKey(2);
        } else if (id == R.id.tv_key_3) {
            notifyKey(3);
        } else if (id == R.id.tv_key_4) {
            notifyKey(4);
        } else if (id == R.id.tv_key_5) {
            notifyKey(5);
        } else if (id == R.id.tv_key_6) {
            notifyKey(6);
        } else if (id == R.id.tv_key_7) {
            notifyKey(7);
        } else if (id == R.id.tv_key_8) {
            notifyKey(8);
        } else if (id == R.id.tv_key_9) {
            notifyKey(9);
        } else if (id == R.id.tv_key_back) {
            notifyKey(-1);
        }
    }

    /**
     * A press made before a listener is set is dropped, not queued.
     */
    private void notifyKey(int keyCode) {
        if (listener != null) {
            listener.onKeyDown(keyCode);
        }
    }


    public interface OnKeyDownListener {

        /**
         * @param keyCode 0-9=数字，－1=退格
         */
        void onKeyDown(int keyCode);
    }
}
