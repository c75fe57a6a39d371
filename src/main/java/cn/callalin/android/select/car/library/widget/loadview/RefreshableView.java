/*
 * State view that can also pass a user's refresh request to a listener.
 */
package cn.callalin.android.select.car.library.widget.loadview;

public interface RefreshableView extends LoadStateView {

    public interface OnRefreshListener {

        public void onRefresh();

    }

    /**
     * 设置刷新监听器
     */
    public void setOnRefreshListener(OnRefreshListener listener);

}
