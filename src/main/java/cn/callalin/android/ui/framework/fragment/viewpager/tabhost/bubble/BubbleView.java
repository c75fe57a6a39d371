package cn.callalin.android.ui.framework.fragment.viewpager.tabhost.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 标签栏里的文字标签；选中与取消选中时由 BubbleTabAnimator 播放缩放动画
 */
public class BubbleView extends TextView {

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
