/*
 * Wraps one tip view, such as a loading or empty layout, and layers it over a target view.
 * attachTo swaps the target for a TipsContainer at the same position, unless its parent already is
 * one. It then stacks the target and the tip inside that container, keyed by an id. The holder
 * stores itself as the tip view's tag so TipsHelper can later read hideReplaced when tips are
 * removed.
 */
package cn.callalin.android.ui.framework.tips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.ui.framework.tips.container.TipsContainer;
import cn.callalin.android.ui.framework.tips.helper.TipsHelper;

public class TipsHolder {

    public final boolean hideReplaced;
    public final View tipsView;
    public final FrameLayout.LayoutParams layoutParams;

    public TipsHolder(Context context, int tipLayoutId) {
        this(context, tipLayoutId, true);
    }

    public TipsHolder(View tipsView) {
        this(tipsView, true);
    }

    public TipsHolder(Context context, int tipLayoutId, boolean hideReplaced) {
        this(ViewUtils.inflate(new FrameLayout(context), tipLayoutId), hideReplaced);
    }

    /**
     * Keeps the tip view's FrameLayout params if it has them; otherwise the tip fills the
     * container in both directions (-1 is MATCH_PARENT).
     */
    public TipsHolder(View tipsView, boolean hideReplaced) {
        this.hideReplaced = hideReplaced;

        this.tipsView = tipsView;
        this.tipsView.setTag(this);
        ViewGroup.LayoutParams params = tipsView.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            this.layoutParams = (FrameLayout.LayoutParams) params;
        } else {
            this.layoutParams = new FrameLayout.LayoutParams(-1, -1);
        }
    }

    /**
     * Returns null, leaving the target untouched, when it has no parent; otherwise returns the
     * view shown for tipsId, which may be a tip attached earlier rather than this holder's.
     */
    public View attachTo(View targetView, int tipsId) {
        ViewGroup parent = (ViewGroup) targetView.getParent();
        if (parent == null) {
            return null;
        }
        if (parent instanceof TipsContainer) {
            return attachInGroup(targetView, parent, tipsId);
        }

        // Put a container in the target's place so tips can be layered over it
        TipsContainer container = new TipsContainer(targetView.getContext());
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        int index = parent.indexOfChild(targetView);
        parent.removeViewAt(index);
        parent.addView(container, index, layoutParams);

        Drawable drawable = targetView.getBackground();
        if (drawable != null) {
            ViewUtils.setBackground(container, drawable);
        }
        return attachInGroup(targetView, container, tipsId);
    }

    /**
     * An existing tip with this id is only raised to the top, without hiding the target again.
     * Otherwise a target just moved out of its old parent is added first and made to fill the
     * group, and the new tip is added after it so it is drawn above.
     */
    private View attachInGroup(View targetView, ViewGroup group, int tipsId) {
        View tipsForId = TipsHelper.findChildById(group, tipsId);
        if (tipsForId != null) {
            tipsForId.bringToFront();
        } else {
            tipsView.setId(tipsId);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            if (hideReplaced) {
                targetView.setVisibility(View.INVISIBLE);
            }
            if (group.indexOfChild(targetView) == -1) {
                group.addView(targetView, params);
            } else {
                targetView.setLayoutParams(params);
            }
            group.addView(tipsView, layoutParams);
            tipsForId = tipsView;
        }
        return tipsForId;
    }
}
