/*
 * State view that can show a message and return its root View.
 */
package cn.callalin.android.select.car.library.widget.loadview;

import android.view.View;

public interface LoadStateView {

    public void setMessage(String message);

    /**
     * 获取自身
     */
    public View getView();

}
