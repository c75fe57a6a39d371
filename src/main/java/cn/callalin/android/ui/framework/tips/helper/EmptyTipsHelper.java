/*
 * Shows or hides the EMPTY tip over a target view through TipsHelper, and on show sets its refresh
 * listener, optional text and visibility.
 */
package cn.callalin.android.ui.framework.tips.helper;

import android.view.View;

import cn.callalin.android.ui.framework.tips.TipsType;
import cn.callalin.android.ui.framework.view.EmptyView;

public class EmptyTipsHelper {

    public static void showEmptyTips(View targetView, EmptyView.OnRefreshListener listener) {
        View result = TipsHelper.showTips(targetView, TipsType.EMPTY);
        // Also covers a null result when the target has no parent; an EMPTY tip already attached
        // is reused and reconfigured.
        if (result instanceof EmptyView) {
            ((EmptyView) result).setOnRefreshListener(listener);
            ((EmptyView) result).show();
        }
    }

    public static void showEmptyTipsWithText(View targetView, String text, EmptyView.OnRefreshListener listener) {
        View result = TipsHelper.showTips(targetView, TipsType.EMPTY);
        if (result instanceof EmptyView) {
            ((EmptyView) result).setOnRefreshListener(listener);
            ((EmptyView) result).setEmptyText(text);
            ((EmptyView) result).show();
        }
    }

    public static void hideEmptyTips(View targetView) {
        TipsHelper.hideTips(targetView, TipsType.EMPTY);
    }
}
