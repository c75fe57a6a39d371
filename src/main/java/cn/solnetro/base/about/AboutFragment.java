/*
 * Shows the about screen. When the base fragment builds its views, it reads an AboutInfo from the
 * arguments under "data" and fills the logo, version, app name and contact text views with it.
 * Page start and end are sent to the analytics agent in onResume and onPause under the same page
 * name, so each start is paired with an end.
 */
package cn.solnetro.base.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.ui.framework.fragment.BaseFragment;

import com.sawa.module.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

/**
 * 关于我们
 *
 */
public class AboutFragment extends BaseFragment {


    @Override
    protected void initViews(View container, Bundle savedInstanceState) {
        loadAboutInfo(container);
    }

    private void loadAboutInfo(View container) {
        // The fragment must be created with an arguments bundle, because getArguments() is used
        // directly. A missing "data" entry, or one of another type, leaves the layout's default
        // content in place.
        Serializable rawData = this.getArguments().getSerializable("data");
        if (rawData != null && rawData instanceof AboutInfo) {
            bindAboutInfo(container, (AboutInfo) rawData);
        }
    }

    /**
     * Appending "" to the version and app name makes the String overload of setText be used. The
     * values are then shown as text even if they are not strings, and a null shows as "null". The
     * other fields are passed to setText as they are.
     */
    private void bindAboutInfo(View view, AboutInfo info) {
        ((ImageView) view.findViewById(R.id.iv_logo)).setImageResource(info.getLogo());
        ((TextView) view.findViewById(R.id.tv_version)).setText(info.getVersion() + "");
        ((TextView) view.findViewById(R.id.tv_app_name)).setText(info.getAppName() + "");
        ((TextView) view.findViewById(R.id.tv_wxp)).setText(info.getWxPublic());
        ((TextView) view.findViewById(R.id.tv_phone)).setText(info.getTell());
        ((TextView) view.findViewById(R.id.tv_email)).setText(info.getEmail());
        ((TextView) view.findViewById(R.id.tv_web)).setText(info.getWeb());
    }

    // 页面布局
    @Override
    protected int getLayoutResId() {
        return R.layout.dao__fragment_about;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("关于我们页面");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们页面");
    }


}
