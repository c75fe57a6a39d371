/*
 * Shows a five-page onboarding pager that the splash screen opens on first launch. Each page
 * inflates the same layout with a different image. The indicator view is shown only while position
 * 4, the last page, is selected. Tapping the indicator starts the activity whose class name is
 * AppConfig.deviceId in the host's package, then finishes the host activity.
 */
package cn.solnetro.base.login.guide;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.callalin.android.core.config.CoreConfig;
import cn.solnetro.base.config.AppConfig;

import com.sawa.module.R;
import com.sawa.module.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    /**
     * Its starting visibility comes from the layout, because onPageSelected is not called for the
     * first page.
     */
    LinearLayout indicatorView;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        indicatorView = (LinearLayout) findView(R.id.ll_indicator);
        ViewPager viewPager = (ViewPager) findView(R.id.vp_content);

        indicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 4 is the last page only because getCount returns 5, so changing the
                // page count means changing this check too.
                if (position == 4) {
                    indicatorView.setVisibility(View.VISIBLE);
                } else {
                    indicatorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void enterApp() {
        String deviceId = AppConfig.deviceId;
        // A blank class name makes the tap do nothing, leaving the user on the last guide page.
        if (!isBlank(deviceId)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(getActivity().getPackageName(), deviceId);
            intent.setComponent(componentName);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_guide;
    }

    public static Fragment newInstance() {
        // The fragment is created by class name with no arguments.
        return Fragment.instantiate(CoreConfig.getContext(), GuideFragment.class.getName());
    }


    private static class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity works here because instantiateItem returns the page view itself as the key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated for every page request. The switch has no default case, so an
            // image is set only for positions 0 to 4, the full range that getCount allows.
            View view = View.inflate(CoreConfig.getContext(), R.layout.view_guide_01, null);
            ImageView descImageView = (ImageView) view.findViewById(R.id.iv_start_desc);

            switch (position) {
                case 0:
                    descImageView.setBackgroundResource(R.mipmap.jjr_yd_1);
                    break;
                case 1:
                    descImageView.setBackgroundResource(R.mipmap.jjr_yd_2);
                    break;
                case 2:
                    descImageView.setBackgroundResource(R.mipmap.jjr_yd_3);
                    break;
                case 3:
                    descImageView.setBackgroundResource(R.mipmap.jjr_yd_4);
                    break;
                case 4:
                    descImageView.setBackgroundResource(R.mipmap.jjr_yd_5);
                    break;
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so removing it undoes the
            // addView done there.
            container.removeView((View) object);
        }
    }
}
