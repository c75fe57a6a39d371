/*
 * Builds each page's Fragment on demand from a list of FragmentDelegate entries, which pair a
 * Fragment class with an argument Bundle. Fragments are added and removed through one shared
 * FragmentTransaction, which finishUpdate commits. Per-page data is kept in sparse arrays keyed by
 * page position: the live fragments, the instance states saved when pages are destroyed, and the
 * argument bundles. updateVisibility controls whether LazyLoadFragment pages may load and tells
 * FragmentVisibilityListener pages whether they are shown; selectPage turns ViewPager scroll
 * states into those calls. saveState and restoreState keep the saved states and live fragments
 * under the keys "state" and "f<position>".
 */
package cn.callalin.android.ui.framework.fragment.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.fragment.LazyLoadFragment;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.BundleListener;
import cn.callalin.android.ui.framework.fragment.viewpager.listener.FragmentVisibilityListener;

import java.util.ArrayList;
import java.util.List;

public class DelegatePagerAdapter extends PagerAdapter {

    /**
     * The order of this list sets the page positions; getCount is its size.
     */
    protected final List<FragmentDelegate> delegates = new ArrayList<>();

    /**
     * Begun lazily by instantiateFragment or destroyItem so that all changes in one pager update
     * share a single transaction; finishUpdate commits it and resets it to null.
     */
    protected FragmentTransaction curTransaction = null;
    protected SparseArray<Fragment> fragments = new SparseArray<>();
    protected SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();
    protected SparseArray<Bundle> fragmentArgs = new SparseArray<>();
    /**
     * The page that currently has menu visibility and the user-visible hint; setPrimaryItem swaps
     * these between pages.
     */
    protected Fragment currentPrimary = null;

    protected final FragmentManager fragmentManager;
    protected final Context context;

    /**
     * When false, destroyed pages keep no state and recreated pages start fresh.
     */
    protected boolean saveStateEnabled = true;
    /**
     * The last value given to updateVisibility; new fragments read it in createFragment.
     */
    protected boolean userVisible = true;
    /**
     * When true, destroyItem does nothing, so pages stay attached and in the fragments array.
     */
    protected boolean keepFragments = false;

    /**
     * When true, updateVisibility allows only the page at the given position to load.
     */
    protected boolean singleVisible = false;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passes straight to instantiateFragment, which can also be called directly.
        return instantiateFragment(container, position);
    }

    public DelegatePagerAdapter(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * fragmentArgs is not cleared here; addDelegates overwrites positions 0 to n-1, so keys at or
     * above the new size keep their earlier bundles.
     */
    public void setDelegates(List<? extends FragmentDelegate> newDelegates) {
        delegates.clear();
        savedStates.clear();
        fragments.clear();
        addDelegates(newDelegates);
    }

    public void addDelegates(List<? extends FragmentDelegate> newDelegates) {
        if (newDelegates == null)
            throw new RuntimeException("delegates should not be null for setFragments()");
        // New entries get positions after the existing ones. Example: with 2 delegates present and
        // 3 added, positions 2, 3 and 4 take the args of the new items 0, 1 and 2. The delegate's
        // own Bundle object is stored, so merges made by updateArguments also show up through
        // getArgs.
        int size = delegates.size();
        int totalSize = size + newDelegates.size();
        for (int i = size; i < totalSize; i++) {
            FragmentDelegate delegate = newDelegates.get(i - size);
            fragmentArgs.put(i, delegate.getArgs());
        }
        delegates.addAll(newDelegates);
        // Because getItemPosition returns POSITION_NONE, this makes the ViewPager destroy and
        // rebuild every page it holds.
        notifyDataSetChanged();
    }

    /**
     * Merges into any bundle already stored for the position, and ignores a null bundle. Example:
     * stored {a:1} and given {a:2, b:3}, the stored bundle becomes {a:2, b:3}. A live
     * BundleListener page receives the merged bundle. A page not yet created picks it up later
     * through createFragment.
     */
    public void updateArguments(int position, Bundle bundle) {
        if (bundle != null) {
            Bundle prev = fragmentArgs.get(position);
            if (prev != null) {
                prev.putAll(bundle);
                bundle = prev;
            }
            fragmentArgs.put(position, bundle);
            Fragment fragment = getFragment(position);
            if (fragment instanceof BundleListener) {
                ((BundleListener) fragment).handleBundle(bundle);
            }
        }
    }

    @Override
    public int getCount() {
        return delegates.size();
    }

    /**
     * 请通过ViewPager的监听器, 如{@link ViewPager#addOnPageChangeListener(ViewPager.OnPageChangeListener)}
     * 来进行调用 <br />
     * 但TabContainer已经为我们做了处理, 故无需调用!!!
     */
    public final void selectPage(int state, int pos) {
        // IDLE shows the page, and DRAGGING and SETTLING hide it; any other state keeps the
        // default of true. updateVisibility acts only when the value changes.
        boolean show = true;
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                show = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
            case ViewPager.SCROLL_STATE_DRAGGING:
                show = false;
                break;
        }
        updateVisibility(show, pos);
    }

    protected Fragment createFragment(int position) {
        // The arguments come from fragmentArgs, not from the delegate directly, so merges made by
        // updateArguments apply; they may be null.
        Fragment fragment = Fragment.instantiate(
                context,
                delegates.get(position).getFragmentClass().getName(),
                fragmentArgs.get(position));
        if (fragment instanceof LazyLoadFragment) {
            ((LazyLoadFragment) fragment).setAllowLoad(userVisible);
        }
        return fragment;
    }

    public Fragment instantiateFragment(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        Fragment fragment = fragments.get(position);
        // An existing entry, such as one put back by restoreState, is returned unchanged and no
        // transaction is made.
        if (fragment == null) {
            fragment = createFragment(position);
            Fragment.SavedState state = savedStates.get(position);
            // Applies the state that destroyItem saved for this position; it has to be set before
            // the fragment is added.
            if (saveStateEnabled && state != null)
                fragment.setInitialSavedState(state);

            // 这里会先禁止Fragment加载数据! 等到后面再放开
            if (fragment instanceof LazyLoadFragment) {
                ((LazyLoadFragment) fragment).setAllowLoad(false);
            }
            // New pages start hidden; setPrimaryItem later makes the selected one visible.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            fragments.put(position, fragment);
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            // The fragment is added into the pager's container by view id; the add takes effect
            // when finishUpdate commits.
            curTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // When keepFragments is set, nothing is removed, so instantiateFragment returns the same
        // instance later.
        if (!keepFragments) {
            Fragment Fragment = (Fragment) object;
            // State is saved only if the array still maps this position to the same fragment. An
            // IllegalStateException from saveFragmentInstanceState is ignored, so the page is
            // removed with no saved state.
            if (saveStateEnabled && fragments.get(position) == Fragment) {
                try {
                    savedStates.put(position, fragmentManager.saveFragmentInstanceState(Fragment));
                } catch (IllegalStateException e) {
                }
            }
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.remove(Fragment);
            fragments.remove(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // 使用该技術可以解决问题那就是刷新item的时候把当前元素删除,在讲修改后的元素重新添加
        // 不具有性能，请勿始终调用
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = ((Fragment) object);
        // Only a change of page swaps the flags; calling again with the same object does nothing.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            if (curTransaction != null) {
                // After committing, executePendingTransactions runs the queued add and remove
                // right away, so fragment views exist when isViewFromObject compares them.
                // Exceptions are logged and not thrown.
                curTransaction.commitAllowingStateLoss();
                curTransaction = null;
                if (fragmentManager != null)
                    fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            // 提交事务时的异常只记录, 不抛出
            LogUtils.error("WTF", "崩溃了? 什么鬼...", e);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its view when the fragment's root view is that view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when there are no saved states and no live fragments.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            state.putSparseParcelableArray("state", savedStates);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(fragments.keyAt(i));
            if (fragment != null) {
                if (state == null)
                    state = new Bundle();
                // Each live fragment is saved under "f" plus its position; for example, position 3
                // becomes "f3".
                String key = "f" + fragments.keyAt(i);
                fragmentManager.putFragment(state, key, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Restores only when the state, the manager and its fragment list are all present;
        // otherwise the current arrays stay as they are.
        if (state != null && fragmentManager != null && !ListUtils.isEmpty(fragmentManager.getFragments())) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);

            SparseArray<Fragment.SavedState> savedState = bundle.getSparseParcelableArray("state");
            savedStates.clear();
            fragments.clear();

            // The restored array replaces the cleared one, so savedStates points to the Bundle's
            // copy from then on.
            if (savedState != null)
                savedStates = savedState;
            for (String index : bundle.keySet()) {
                // "f3" is parsed back to position 3; the "state" key is not matched. Restored
                // pages stay hidden until setPrimaryItem selects one.
                if (index.startsWith("f")) {
                    int position = Integer.parseInt(index.substring(1));
                    Fragment fragment = fragmentManager.getFragment(bundle, index);
                    if (fragment != null) {
                        fragment.setMenuVisibility(false);
                        fragments.put(position, fragment);
                    }
                }
            }
        }
    }

    /**
     * Set through ViewPagerFragment.setPagerVisible.
     */
    void setSingleVisible(boolean singleVisible) {
        this.singleVisible = singleVisible;
    }

    void setSaveStateEnabled(boolean saveStateEnabled) {
        this.saveStateEnabled = saveStateEnabled;
    }

    /**
     * Updates the load permission of LazyLoadFragment pages and notifies FragmentVisibilityListener pages.
     */
    final void updateVisibility(boolean userVisible, int position) {
        // Does nothing when the flag has not changed, so a repeated call with a new position has
        // no effect. Example: with singleVisible true, position 1 and the value true, only page 1
        // may load and the others are set to false. Listener pages are told they are visible only
        // when the value is true and they are the page at the position.
        if (this.userVisible != userVisible) {
            this.userVisible = userVisible;
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.valueAt(i);
                // update lazy load
                if (fragment instanceof LazyLoadFragment) {
                    if (singleVisible) {
                        if (fragment == getFragment(position)) {
                            ((LazyLoadFragment) fragment).setAllowLoad(userVisible);
                        } else {
                            ((LazyLoadFragment) fragment).setAllowLoad(false);
                        }
                    } else
                        ((LazyLoadFragment) fragment).setAllowLoad(userVisible);
                }
                // update visibility
                if (fragment instanceof FragmentVisibilityListener) {
                    ((FragmentVisibilityListener) fragment)
                            .onVisibilityChanged(fragment, userVisible && fragment == getFragment(position));
                }
            }
        }
    }
}
