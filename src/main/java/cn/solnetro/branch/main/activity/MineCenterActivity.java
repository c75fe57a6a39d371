/*
 * Hosts MineCenterFragment in the activity_my_center container and turns off fitsSystemWindow so
 * the content is no longer inset for the system bars. The flag is cleared in two places: once
 * after the first global layout pass, and again on every resume.
 */
package cn.solnetro.branch.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewTreeObserver;

import cn.callalin.android.core.utils.ToastUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.main.home.MineCenterFragment;

import com.umeng.analytics.MobclickAgent;

public class MineCenterActivity extends CommonBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_center);

        Fragment centerFragment = Fragment.instantiate(this, MineCenterFragment.class.getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_my_center, centerFragment).commit();

        //首次布局完成后再取消fitsSystemWindow设置
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so this path resets the flag only
                // once, and onResume covers later returns. The change is posted through
                // ToastUtils.post rather than made inside the layout callback.
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        setFitsSystemWindow(false);
                    }
                });
            }
        });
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
}
