/*
 * Abstract support Fragment that forwards each lifecycle callback to a FragmentDelegate, passing
 * itself both as the fragment and as the StatProvider, so injection and page statistics are shared
 * by subclasses. Subclasses must still supply getStatName.
 */
package cn.callalin.android.core.config;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements StatProvider {
    /**
     * Built in the field initializer, so it exists before onCreate, and its constructor registers
     * the fragment with LeakTracker.
     */
    private FragmentDelegate delegate = new FragmentDelegate(this, this);

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.bindView(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super is not called. The delegate inflates the view from the class annotations and keeps
        // a weak reference to it.
        return delegate.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection waits until here because extras are read from the host Activity's Intent.
        delegate.injectContentView(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        delegate.onViewStateRestored(savedInstanceState);
    }

    /**
     * 统计属性，默认无
     */
    @Override
    public Map<String, Object> getProperties() {
        // Null means no extra properties go with the page start and end events.
        return null;
    }
}
