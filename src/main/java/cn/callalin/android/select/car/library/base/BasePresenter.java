/*
 * Holds one view reference for a presenter; detach is empty, so the view stays held until setView
 * is called again.
 */
package cn.callalin.android.select.car.library.base;

public class BasePresenter<T extends MvpView> {
    private T view;

    public void setView(T view) {
        this.view = view;
    }

    public T getView() {
        return this.view;
    }

    public void detach() {
    }
}
