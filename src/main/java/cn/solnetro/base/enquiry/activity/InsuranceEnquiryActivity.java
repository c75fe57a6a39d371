/*
 * Hosts the insurance enquiry screen. start passes an enquiry detail as the "bean" extra, and
 * onCreate copies it into a new argument bundle under the same key. onCreate then shows the
 * fragment whose class name is held in BaseConstants.appName.
 */
package cn.solnetro.base.enquiry.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.config.BaseConstants;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;

public class InsuranceEnquiryActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        EnquiryDetail bean = (EnquiryDetail) getIntent().getSerializableExtra("bean");
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        // Fragment.instantiate loads the fragment class by that name through reflection and sets
        // the bundle as its arguments.
        replaceFragment(Fragment.instantiate(this, BaseConstants.appName, bundle));
    }

    @Override
    protected String getPageTitle() {
        return "保险询价";
    }

    public static void start(Activity activity, EnquiryDetail<?> enquiryEntity) {
        Intent intent = new Intent(activity, InsuranceEnquiryActivity.class);
        // The detail is read back in onCreate with getSerializableExtra under the same "bean" key.
        intent.putExtra("bean", enquiryEntity);
        activity.startActivity(intent);
    }
}
