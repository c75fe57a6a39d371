/*
 * Static helpers that show and remove tips over a target view. showTips creates a new holder for
 * the type and attaches it with the type's ordinal as id. removeTips deletes that child from the
 * TipsContainer and recomputes whether the target should stay hidden. Once no tips are left, it
 * restores the target to its original slot.
 */
package cn.callalin.android.ui.framework.tips.helper;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.tips.TipsHolder;
import cn.callalin.android.ui.framework.tips.TipsType;
import cn.callalin.android.ui.framework.tips.container.TipsContainer;

public class TipsHelper {

    public static View showTips(View targetView, TipsType tipsType) {
        TipsHolder tipsHolder = tipsType.createTips(targetView.getContext());
        return tipsHolder == null ? null : tipsHolder.attachTo(targetView, tipsType.ordinal());
    }

    public static void hideTips(View targetView, TipsType... types) {
        if (targetView == null || types == null || types.length == 0) {
            return;
        }
        for (TipsType type : types) {
            removeTips(targetView, type.ordinal());
        }
    }

    /**
     * Visibility follows the tips that remain. For example, with LOADING and EMPTY both shown with
     * hideReplaced true, removing LOADING keeps the target INVISIBLE and keeps the container.
     * Removing EMPTY then makes the target VISIBLE and unwraps it.
     */
    private static void removeTips(View targetView, int tipsId) {
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (!(parent instanceof TipsContainer)) {
            return;
        }
        View tipsChild = findChildById(parent, tipsId);
        if (tipsChild != null) {
            parent.removeView(tipsChild);
            boolean hasHideReplaced = false;
            for (int i = 0; i < parent.getChildCount(); i++) {
                // Only children tagged with a TipsHolder count; the scan stops at the first one
                // that hides the target.
                TipsHolder tag = (TipsHolder) parent.getChildAt(i).getTag();
                if (tag != null) {
                    hasHideReplaced = hasHideReplaced || tag.hideReplaced;
                    if (hasHideReplaced) {
                        break;
                    }
                }
            }
            targetView.setVisibility(hasHideReplaced ? View.INVISIBLE : View.VISIBLE);
            // Only the target view is left: put it back where the container was
            if (parent.getChildCount() == 1) {
                replaceContainer(parent, targetView);
            }
        }
    }

    /**
     * Puts the target back at the container's index with the container's layout params, detaching
     * it from the container first.
     */
    private static void replaceContainer(ViewGroup container, View targetView) {
        ViewGroup parent = (ViewGroup) container.getParent();
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        int index = parent.indexOfChild(container);
        parent.removeViewAt(index);

        if (targetView.getParent() != null) {
            ((ViewGroup) targetView.getParent()).removeView(targetView);
        }
        parent.addView(targetView, index, layoutParams);
    }

    public static View findChildById(ViewGroup parent, int id) {
        int childCount = parent.getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }
}
