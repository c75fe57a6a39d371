package cn.solnetro.branch.rush.NewTestReport.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;

import com.umeng.analytics.MobclickAgent;

public class ExamplesActivity extends CommonBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examples);
        ViewPager vpContent = (ViewPager) findView(R.id.vp_content);
        final TextView tvExamples1 = (TextView) findView(R.id.tv_examples_1);
        final TextView tvExamples2 = (TextView) findView(R.id.tv_examples_2);
        final CheckBox cbNoTip = (CheckBox) findView(R.id.cb_no_tip);



        findView(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox state is written under preference name "GYK" and key "isShowTip",
                // so ticking the box stores true under that key.
                PreferenceUtils.putBoolean("GYK","isShowTip",cbNoTip.isChecked());
                finish();
            }
        });
        vpContent.setAdapter(new ExamplePagerAdapter());
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Colors are ARGB ints: alpha 0x66 gives a partly transparent white for the
                // inactive label and 0xff an opaque white for the active one. Page 1 highlights
                // the second label; any other position highlights the first.
                if (position == 1 ) {
                    tvExamples1.setTextColor(0x66ffffff);
                    tvExamples2.setTextColor(0xffffffff);
                }else {
                    tvExamples1.setTextColor(0xffffffff);
                    tvExamples2.setTextColor(0x66ffffff);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking pairs this call with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A static adapter with no reference to the activity; each page view is inflated when
     * requested and removed when destroyed.
     */
    private static class ExamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with no parent and then added to the container by hand;
            // getCount limits positions to 0 and 1, the two switch cases.
            View view = View.inflate(AppConfig.getApplication(),R.layout.item_examples,null);
            ImageView imItem = (ImageView) view.findViewById(R.id.im_item);
            switch (position) {
                case 0:
                    imItem.setImageResource(R.mipmap.examples_1);
                    break;
                case  1:
                    imItem.setImageResource(R.mipmap.examples_2);
                    break;
            }
            container.addView(view);
            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }

}
