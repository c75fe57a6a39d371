/*
 * Inflates getLayoutResId() in onCreateView and hands the view to initViews in onActivityCreated,
 * then sets viewCreated. Subclasses therefore see a non-null view in initViews, and
 * LazyLoadFragment checks viewCreated before loading.
 */
package cn.callalin.android.ui.framework.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public abstract class BaseFragment extends cn.callalin.android.core.config.BaseFragment {

    protected View contentView;
    protected boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(getLayoutResId(), container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews runs only if inflation produced a view; viewCreated is set afterwards, so it
        // means initViews has finished.
        if (contentView != null) {
            initViews(contentView, savedInstanceState);
            viewCreated = true;
        }
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    protected abstract int getLayoutResId();

    public View getContentView() {
        return contentView;
    }

    protected <T extends View> T findContentView(int id) {
        // Valid only after onCreateView has set contentView.
        return contentView.findViewById(id);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射将 mChildFragmentManager 置空
        try {
            // Reflection clears the support Fragment's private child manager on detach; if the
            // field is missing, the exception is rethrown as a RuntimeException and detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract void initViews(View contentView, Bundle savedInstanceState);

    public void handleIntent(Intent intent) {
    }

    @Override
    public String getStatName() {
        // The stat name is the fully qualified class name, so each subclass reports separately.
        return getClass().getName();
    }

}
