/*
 * Plays a select or unselect animation on a tab view, but only when the view is a BubbleView;
 * other views are left untouched.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost.bubble;

import android.view.View;
import android.view.animation.AnimationUtils;

import cn.callalin.android.framework.core.R;

public class BubbleTabAnimator {

    public static void playTabAnimation(int index, View view, boolean isSelect) {
        // The animation is loaded from resources on every call, and startAnimation replaces any
        // animation already running on the view.
        if (view instanceof BubbleView) {
            // 当前 view 执行选中与非选中动画
            if (isSelect) {
                view.startAnimation(
                        AnimationUtils.loadAnimation(
                                view.getContext(),
                                R.anim.ui_framework__tab_bubble_text_anim_select
                        )
                );
            } else {
                view.startAnimation(
                        AnimationUtils.loadAnimation(
                                view.getContext(),
                                R.anim.ui_framework__tab_bubble_text_anim_unselect
                        )
                );
            }
        }
    }

}
