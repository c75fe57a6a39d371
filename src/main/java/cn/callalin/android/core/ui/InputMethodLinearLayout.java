/*
 * Reports the soft keyboard being shown or hidden by watching this layout's height. A shrink after
 * the first layout counts as shown and a growth counts as hidden; the listener is told before the
 * superclass handles the size change.
 */
package cn.callalin.android.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InputMethodLinearLayout extends LinearLayout {

    /**
     * Null until set; without a listener size changes are passed on silently.
     */
    private OnSizeChangeListener sizeChangeListener;

    public InputMethodLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputMethodLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //首次布局时 oldh=0，此时不判断软键盘状态
        if (oldh != 0) {
            // Example: height 1800 to 1100 reports shown, 1100 to 1800 reports hidden. A change in
            // width alone reports nothing.
            if (oldh > h && sizeChangeListener != null) {
                //代表输入键盘打开了
                sizeChangeListener.onKeyboardShown();
            } else if (oldh < h && sizeChangeListener != null) {
                //代表输入键盘关闭了
                sizeChangeListener.onKeyboardHidden();
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public interface OnSizeChangeListener {
        public void onKeyboardShown();

        public void onKeyboardHidden();

    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;

    }

}
