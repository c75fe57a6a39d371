/*
 * Message centre titled "消息". It places the main layout in the base title container, hides the
 * bottom bar and title shadow, and shows the message tab fragment. It reports resume and pause to
 * Umeng, and launch() can start it from anywhere.
 */
package cn.solnetro.branch.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.message.fragment.MessageTabFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 消息中心
 */
public class MessageActivity extends BaseTitleActivity {

    public static void launch() {
        Intent intent = new Intent(cn.callalin.android.core.config.AppConfig.getApplication(), MessageActivity.class);
        // Starting from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK, so launch works without an activity at hand.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cn.callalin.android.core.config.AppConfig.getApplication().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses activity_main so that its fl_main_content container can host the fragment; its
        // bottom bar is hidden below.
        FrameLayout rootview = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View contentView = View.inflate(this, R.layout.activity_main, null);
        rootview.addView(contentView);
        getTitleShadow().setVisibility(View.GONE);

        findViewById(R.id.fl_main_bottom).setVisibility(View.GONE);

        // commitAllowingStateLoss commits even if state was already saved, accepting that the
        // change may be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content, new MessageTabFragment()).commitAllowingStateLoss();
    }

    @Override
    protected String getPageTitle() {
        return "消息";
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
