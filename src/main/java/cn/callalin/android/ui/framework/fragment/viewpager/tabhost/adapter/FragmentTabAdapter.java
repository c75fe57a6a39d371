/*
 * Tab adapter that manages its page Fragments directly. It caches one Fragment per position and
 * queues add, show, hide or replace steps on one lazily opened transaction. It also tells each
 * Fragment when it becomes visible or hidden. keepFragments chooses between keeping Fragments
 * alive with show/hide and swapping them with replace. notifyDataSetChanged empties the cache so
 * pages are rebuilt.
 */
package cn.callalin.android.ui.framework.fragment.viewpager.tabhost.adapter;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.fragment.LazyLoadFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.FragmentVisibilityListener;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabAdapter;

public class FragmentTabAdapter extends TabAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Routes pager requests through instantiateFragment, so the pager and direct callers share
        // one path.
        return instantiateFragment(container, position);
    }

    @Override
    protected Fragment createFragment(int position) {
        // Creates a new Fragment from the delegate's class name and the argument Bundle stored at
        // the same position in fragmentArgs.
        return Fragment.instantiate(
                context,
                delegates.get(position).getFragmentClass().getName(),
                fragmentArgs.get(position));
    }

    /**
     * Bind the Fragment of the given position to the container, creating it if needed.
     * <p/>
     * The returned Fragment should be called by delegation methods. (e.g. add, hide..)
     */
    @Override
    public Fragment instantiateFragment(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);

        // Several pages can join one pending transaction; a new one is opened only when none
        // exists.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        boolean newFragment = false;
        if (fragment == null) {
            newFragment = true;
            fragment = createFragment(position);
            fragments.put(position, fragment);
        }

        // A kept Fragment is added once and afterwards only shown, so it keeps its state.
        // Otherwise replace swaps out whatever the container held.
        if (keepFragments) {
            if (newFragment) {
                curTransaction.add(container.getId(), fragment);
            } else {
                curTransaction.show(fragment);
            }
        } else {
            curTransaction.replace(container.getId(), fragment);
        }

        // Marks the Fragment visible whether it was just created or came from the cache.
        dispatchVisibility(true, fragment);

        return fragment;
    }

    /**
     * Hide the Fragment when fragments are kept, otherwise drop it from the cache.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        // Visibility is cleared before the Fragment is hidden or dropped.
        dispatchVisibility(false, fragment);

        if (keepFragments) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.hide(fragment);
        } else {
            // Only the cache entry is removed. The next instantiateFragment for this position
            // creates a fresh Fragment and replaces the container's content.
            fragments.remove(position);
        }
    }

    /**
     * Clear cached Fragments due to the data source changed.
     */
    @Override
    public void notifyDataSetChanged() {
        // Cleared before super, so the pages requested next are built anew from the current
        // delegates.
        fragments.clear();
        super.notifyDataSetChanged();
    }

    /**
     * A LazyLoadFragment may load only while visible. A Fragment that implements both types
     * receives both calls.
     */
    private void dispatchVisibility(boolean isVisible, Fragment fragment) {
        if (fragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) fragment).setAllowLoad(isVisible);
        }

        if (fragment instanceof FragmentVisibilityListener) {
            ((FragmentVisibilityListener) fragment).onVisibilityChanged(fragment, isVisible);
        }
    }

    protected FragmentTabAdapter() {
        super(null, null);
    }

}
