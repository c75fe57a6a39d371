package cn.callalin.android.core.annotation.inject;

import android.view.View;

/**
 * 按 id 查找注入目标的 View
 */
public interface ViewFinder {
    View findViewById(int resId);
}
