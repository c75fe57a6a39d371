/*
 * Hosts the form for one feedback category. start() puts the category's string-array resource id
 * under "type" and its label under "name". onCreate hands those extras unchanged to a new
 * FeedbackFragment as its arguments, and the fragment reads them by the same keys. Umeng session
 * timing follows the activity's resume and pause.
 */
package cn.solnetro.base.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {

    public static void start(Activity activity, int type, String pageName, int requestCode) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", pageName);
        // Started for a result because the fragment sets RESULT_OK just before it finishes this
        // activity.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getPageTitle() {
        return "意见反馈";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFragment = (cn.callalin.android.ui.framework.fragment.BaseFragment) Fragment.instantiate(this, FeedbackFragment.class.getName(),
                getIntent().getExtras());
        replaceFragment(contentFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
