/*
 * Marker interface with no methods, used as the bound for BasePresenter's view type.
 */
package cn.callalin.android.select.car.library.base;

public interface MvpView {
    //View只需要继承此接口
}
