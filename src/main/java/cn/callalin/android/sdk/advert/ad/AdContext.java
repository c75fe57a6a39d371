package cn.callalin.android.sdk.advert.ad;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import cn.callalin.android.core.config.AppConfig;

/**
 * Where an AdView is shown: one of an activity, a framework fragment or a support fragment.
 */
public class AdContext {
    private final Activity activity;
    private final Fragment fragment;
    private final android.support.v4.app.Fragment supportFragment;

    public AdContext(Activity activity, Fragment fragment, android.support.v4.app.Fragment supportFragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.supportFragment = supportFragment;
    }

    public Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        if (fragment != null) {
            return fragment.getActivity();
        }
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        return null;
    }

    public Context getContext() {
        Activity a = getActivity();
        return a != null ? a : AppConfig.getApplication();
    }
}
