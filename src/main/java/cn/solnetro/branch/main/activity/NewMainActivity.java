package cn.solnetro.branch.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solnetro.base.common.UpdateHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.main.home.HomeTabsFragment;

import com.umeng.analytics.MobclickAgent;

/**
 * The home screen the app opens after sign-in (and the splash with a stored token): it hosts
 * HomeTabsFragment (诊断 / 服务 tabs, personal centre and messages buttons).
 */
public class NewMainActivity extends CommonBaseActivity {

    /**
     * A one-shot request to show the first tab (诊断), set by a screen before it brings the home
     * screen back; HomeTabsFragment reads and clears it on resume.
     */
    public static String homeTabRequest;

    private boolean handlingBack;
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            handlingBack = false;
        }
    };

    public NewMainActivity() {
        super();
        interceptor = new UpdateHelper(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_new_main_content, new HomeTabsFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setFitsSystemWindow(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public String getStatName() {
        return super.getStatName() + "首页";
    }

    @Override
    public void onBackPressed() {
        if (!handlingBack) {
            handlingBack = true;
            showToast("再按一次退出");
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // Like the older home screen: go to the launcher instead of finishing.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            handler.removeCallbacksAndMessages(null);
            handlingBack = false;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
