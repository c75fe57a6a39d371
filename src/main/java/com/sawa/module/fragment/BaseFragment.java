package com.sawa.module.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * The pages of this package name their view hook initView; it runs as the base's initViews.
 */
public abstract class BaseFragment extends com.sawa.module.base.BaseFragment {

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    protected void initView(View contentView, Bundle savedInstanceState) {
    }
}
