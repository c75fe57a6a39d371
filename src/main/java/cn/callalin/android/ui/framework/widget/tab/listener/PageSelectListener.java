package cn.callalin.android.ui.framework.widget.tab.listener;

/**
 * 页面选中监听器
 */
public interface PageSelectListener {

    /**
     * 页面选中后回调
     */
    void onPageSelected(int index);
}
