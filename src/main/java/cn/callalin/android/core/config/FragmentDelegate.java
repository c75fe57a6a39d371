/*
 * Does the shared work behind a fragment's lifecycle. createView inflates through an
 * AnnotationInjector and keeps a weak reference to the view. For classes marked with ContentView,
 * injectContentView then fills extras, views, click listeners and after-views hooks, and onResume
 * and onPause send page start and end events named from the StatProvider. The injected flag
 * decides whether instance state is saved and restored, so unannotated fragments skip both.
 */
package cn.callalin.android.core.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.inject.AnnotationInjector;
import cn.callalin.android.core.annotation.inject.ViewFinder;
import cn.callalin.android.core.utils.LeakTracker;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.ref.WeakReference;

public class FragmentDelegate implements ViewFinder {
    private boolean injected;
    private AnnotationInjector injector;
    private Fragment fragment;
    private WeakReference<View> viewRef;

    public FragmentDelegate(Fragment fragment, StatProvider statProvider) {
        this.fragment = fragment;
        this.statProvider = statProvider;
        injector = new AnnotationInjector(fragment, Fragment.class, this);

        LeakTracker.track(fragment);
    }

    @Override
    public View findViewById(int resId) {
        // viewRef is set in createView. Here it only gates the lookup, which searches the
        // fragment's current view.
        View view = viewRef.get();
        if (view != null)
            return fragment.getView().findViewById(resId);
        else
            return null;
    }

    public void bindView(View view) {
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = injector.inflateContentView(inflater, container, savedInstanceState);
        viewRef = new WeakReference<View>(v);
        return v;
    }

    public void injectContentView(Bundle savedInstanceState) {
        Class cls = fragment.getClass();
        if (cls.isAnnotationPresent(ContentView.class)) {
            injected = true;

            // Extras come from the host Activity's Intent, not from the fragment arguments. A null
            // Intent injects null extras.
            Intent intent = fragment.getActivity().getIntent();
            Bundle extras = intent != null ? intent.getExtras() : null;
            injector.injectExtras(extras);
            injector.injectViews();
            injector.bindClickListeners();
            injector.invokeAfterViews();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        String viewName = resolveStatName();
        // onPause builds the same prefixed name, so start and end events pair up.
        StatUtils.logPageStart(fragment.getActivity(), "片段-" + viewName, statProvider.getProperties());
    }

    public void onPause() {
        String viewName = resolveStatName();
        StatUtils.logPageEnd(fragment.getActivity(), "片段-" + viewName, statProvider.getProperties());
    }

    private String resolveStatName() {
        String viewName = statProvider.getStatName();

        // A missing name falls back to the host Activity's simple name plus ":空", for example
        // "MainActivity:空". With no Activity the name stays empty, and the error log shows that
        // empty value.
        if (StringUtils.isEmpty(viewName)) {
            FragmentActivity context = fragment.getActivity();
            if (context != null) {
                viewName = context.getClass().getSimpleName() + ":空";
            }
            LogUtils.error("devuser", "此片段没有设置名字:" + viewName);
        }
        return viewName;
    }


    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (injected) {
            injector.restoreInstanceState(savedInstanceState);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (injected) {
            injector.saveInstanceState(savedInstanceState);
        }
    }

    private StatProvider statProvider;
}
