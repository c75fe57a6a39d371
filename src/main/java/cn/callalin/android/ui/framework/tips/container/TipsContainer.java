/*
 * FrameLayout subclass whose type marks a parent as a wrapper created for tips.
 */
package cn.callalin.android.ui.framework.tips.container;

import android.content.Context;
import android.widget.FrameLayout;

public class TipsContainer extends FrameLayout {

    public TipsContainer(Context context) {
        super(context);
    }
}
