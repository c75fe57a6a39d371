/*
 * Pager adapter that makes a ForeverViewPager loop endlessly by padding the caller's list with a
 * copy of its last item in front and of its first item at the end. The constructor and
 * notifyDataSetChanged both rebuild the padded list and park the pager on index 1, the first real
 * item. When scrolling settles, onPageScrollStateChanged snaps the pager off either padding page
 * onto the real item it copies, and calculateAdjustPosition maps every padded index back to a real
 * index for subclasses and listeners. Lists of zero or one item are left unpadded and never jump.
 */
package cn.callalin.android.sdk.advert.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.sdk.advert.util.AdLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限轮播，ForeverAdapter,实际数据依次是： 最后一个数据,1,2,3,4,...,size-1,1
 * 注意：
 * 1.目前不支持添加数据，有需要可以考虑补齐本类的相关功能
 * 2.必须在ForeverViewPager上绑定，即ForeverAdapter,ForeverViewPager匹配
 *
 */
public abstract class ForeverAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<T> dataList;
    /**
     * Kept by reference, so notifyDataSetChanged picks up changes made to the caller's list.
     */
    private final List<T> originDataList;
    private ForeverViewPager pager;
    private static final int PRE_END_FAKE_COUNT = 1; //1..size..1

    /**
     * 如果在跳页前没有重置此flag会造成死循环：→ring
     * 0->size->0->size
     * ^      |
     * |      v
     * <-------
     */
    private boolean shouldNotRebuild;

    public abstract View instantiateView(T data, int adjustPosition, int position);

    @Override
    public int getCount() {
        return dataList.size();
    }

    public ForeverAdapter(ForeverViewPager pager, List<T> originDataList) {
        this.pager = pager;
        this.originDataList = originDataList;
        this.dataList = wrap(originDataList);
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(this);
        // Runs after setAdapter so the jump to index 1 applies to this adapter's pages.
        resetPosition();
    }

    private void resetPosition() {
        if (canWrap(dataList))
            pager.setCurrentItem(1, false);
    }

    @Override
    public void notifyDataSetChanged() {
        dataList = wrap(originDataList);
        super.notifyDataSetChanged();
        pager.setAdapter(this);
        resetPosition();
    }

    private List<T> wrap(List<T> originDataList) {
        if (originDataList == null)
            throw new NullPointerException("wrap fail");

        // Example: [A, B, C] becomes [C, A, B, C, A], size 5; a null list throws instead.
        List<T> list = new ArrayList<T>(originDataList);
        if (canWrap(originDataList)) {
            T t1 = originDataList.get(0);
            T t2 = originDataList.get(originDataList.size() - 1);

            list.add(t1);
            list.add(0, t2);
        }

        return list;
    }

    private boolean canWrap(List<T> originDataList) {
        return originDataList.size() > PRE_END_FAKE_COUNT;
    }

    private void repositionPage() {
        repositionIfNeed(pager.getCurrentItem());
    }

    private void repositionIfNeed(int position) {
        if (!canWrap(dataList)) return;

        // Set by next() before its snap so the following idle callback does not start another
        // jump.
        if (shouldNotRebuild) {
            shouldNotRebuild = false;
            return;
        }

        // With [C, A, B, C, A], settling on index 0 jumps to 3 (the real C) and settling on index
        // 4 jumps to 1 (the real A), both without animation so the swap is not seen.
        int targetIndex = -1;
        if (position == 0)
            targetIndex = getDataRealEndIndex() + PRE_END_FAKE_COUNT;//PRE_END_FAKE_COUNT 代表dataList 前面的假末尾数目
        else if (position == dataList.size() - PRE_END_FAKE_COUNT)
            targetIndex = PRE_END_FAKE_COUNT;//PRE_END_FAKE_COUNT 代表跳过前面的假末尾数目

        if (targetIndex != -1) {
            shouldNotRebuild = false;
            pager.setCurrentItem(targetIndex, false);
            AdLogger.log("jump:" + position + "->" + targetIndex);
        }
    }

    private int getDataRealEndIndex() {
        // Index of the last real item counted in the original list, e.g. 5 - 2 - 1 = 2 for five
        // padded pages; repositionIfNeed adds one to turn it into a padded index.
        return dataList.size() - PRE_END_FAKE_COUNT * 2 - 1;
    }


    /**
     * 跳转到下一页
     */
    public void next() {
        if (!canWrap(dataList)) return;

        int currentItem = pager.getCurrentItem();
        int toItem = currentItem + 1;
        // Moving onto the trailing padding page, e.g. from index 3 of five pages, is replaced by
        // an instant jump to the leading padding page and an animated move to index 1, so the page
        // after the last slides in as the first.
        if (toItem == dataList.size() - PRE_END_FAKE_COUNT) {
            shouldNotRebuild = true;
            pager.setCurrentItem(0, false);//直接跳到前面的假末尾项
            pager.setCurrentItem(PRE_END_FAKE_COUNT);//到第一项
        } else {
            pager.setCurrentItem(toItem);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int adjustPosition = calculateAdjustPosition(position);
        final View view = instantiateView(dataList.get(position), adjustPosition, position);
        if (view.getParent() != null)//如果不这么做报错
            ((ViewGroup) view.getParent()).removeView(view);
        AdLogger.log("instantiate:" + position + ",adjust:" + adjustPosition);
        container.addView(view);


        return view;
    }

    public int calculateAdjustPosition(int position) {
        if (!canWrap(dataList)) return position;
        int adjustPosition;
        // For five padded pages, 0 maps to 2, 4 maps to 0, and 1 to 3 map to 0 to 2.
        if (position == 0) adjustPosition = getDataRealEndIndex();
        else if (position == dataList.size() - 1) adjustPosition = 0;
        else {
            adjustPosition = position - PRE_END_FAKE_COUNT;
        }

        return adjustPosition;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        AdLogger.log("destroyItem:" + position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            repositionPage();
        }
    }
}
