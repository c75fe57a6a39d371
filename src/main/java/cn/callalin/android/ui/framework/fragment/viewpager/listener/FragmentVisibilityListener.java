/*
 * Callback a Fragment implements to learn when its adapter shows or hides it.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.listener;

import android.support.v4.app.Fragment;

public interface FragmentVisibilityListener {

    void onVisibilityChanged(Fragment fragment, boolean isVisible);
}
