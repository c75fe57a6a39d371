package cn.callalin.android.ui.framework.activity.title;

import android.view.View;
import android.view.ViewGroup;

/**
 * 标题栏接口，可用于{@link cn.callalin.android.ui.framework.activity.BaseTitleActivity}
 *
 */
public interface TitleBar {
    /**
     * 设置标题栏的标题
     *
     * @param title 要在标题栏展示的标题内容
     */
    void setTitle(CharSequence title);

    /**
     * 在标题栏左侧区域添加布局
     */
    void addLeftView(View leftView, ViewGroup.LayoutParams layoutParams);


    /**
     * 在标题栏右侧区域添加布局
     */
    void addRightView(View rightView, ViewGroup.LayoutParams layoutParams);
}
