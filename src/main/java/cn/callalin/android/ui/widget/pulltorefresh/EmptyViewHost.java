package cn.callalin.android.ui.widget.pulltorefresh;

import android.view.View;

/**
 * {@link EmptyViewHost} 空视图宿主。
 *
 */
public interface EmptyViewHost {

    /**
     * 设置内部的空视图。
     *
     * @param view 视图
     */
    void setEmptyViewInternal(View view);
}
