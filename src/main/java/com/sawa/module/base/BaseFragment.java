package com.sawa.module.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.ui.DialogUtils;

/**
 * Fragment base of the app's pages: inflates the layout named by getLayoutId() (or
 * getLayoutResId()) and, once the view exists, hands it to the view hooks. The pages name their
 * hook in several ways (onInflated, onViewInflated, onCreateContent, onContentViewCreated,
 * afterViewCreated, initViews); each is called once, in that order, with the inflated view.
 */
public abstract class BaseFragment extends Fragment {

    protected View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInflated(view, savedInstanceState);
        onViewInflated(view, savedInstanceState);
        onCreateContent(view, savedInstanceState);
        onContentViewCreated(view, savedInstanceState);
        afterViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    /**
     * 页面布局；子类覆写本方法或 getLayoutResId()
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void onInflated(View view, Bundle savedInstanceState) {
    }

    protected void onViewInflated(View view, Bundle savedInstanceState) {
    }

    protected void onCreateContent(View view, Bundle savedInstanceState) {
    }

    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void afterViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    public View getContentView() {
        return contentView;
    }

    public View getRootView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    private android.app.ProgressDialog loadingDialog;

    /** Shows a "please wait" dialog over this page until hideLoading(). */
    public void showLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = cn.callalin.android.core.ui.DialogUtils.showProgressDialog(getActivity(), "请稍候");
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** Opens the given screen from this page's activity. */
    public void openActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public void showToast(String message) {
        DialogUtils.showToast(message);
    }

    public boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** True for null, empty or blank text. */
    public boolean isTextEmpty(String text) {
        return isBlank(text);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    /** Opens the given screen from this page's activity. */
    public void startActivity(Class<?> cls) {
        openActivity(cls);
    }
}
