/*
 * Entry screen for feedback; it hosts FeedbackListFragment, where the user picks a category. That
 * fragment opens FeedbackActivity for a result with request code 32769, and this activity closes
 * itself when that result returns RESULT_OK. Page visits are logged through StatUtils on resume
 * and pause, and a Baidu page start is logged in onCreate when AppConfig.silentLog is set.
 */
package cn.solnetro.base.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.core.utils.StatUtils;
import cn.solnetro.base.config.AppConfig;

import com.baidu.mobstat.StatService;

public class FeedbackListActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {

    public static void start(Context activity) {
        Intent intent = new Intent(activity, FeedbackListActivity.class);
        // A context that is not an Activity has no task to join, so NEW_TASK is required to start
        // from it.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "意见反馈";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.silentLog) {
            StatService.onPageStart(this, "意见反馈");
        }
        contentFragment = (cn.callalin.android.ui.framework.fragment.BaseFragment) Fragment.instantiate(this, FeedbackListFragment.class.getName(),
                getIntent().getExtras());
        replaceFragment(contentFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishing here means a successful submit returns the user past the category list.
        if (resultCode == RESULT_OK && requestCode == 32769) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatUtils.logPageStart(this, "意见反馈");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtils.logPageEnd(this, "意见反馈");
    }
}
