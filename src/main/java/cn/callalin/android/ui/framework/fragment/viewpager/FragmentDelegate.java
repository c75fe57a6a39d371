/*
 * Holds one page's Fragment class and argument Bundle; DelegatePagerAdapter creates the class with
 * these arguments when the page is first built.
 */
package cn.callalin.android.ui.framework.fragment.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentDelegate {

    private Class<? extends Fragment> fragmentClass;
    private Bundle args;

    public FragmentDelegate(Class<? extends Fragment> fragmentClass, Bundle args) {
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArgs() {
        return args;
    }
}
