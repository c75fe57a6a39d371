/*
 * Offers a choice between two registration routes and closes itself after either is taken, or when
 * the outside area or cancel is tapped. The car master route opens CarMasterActivity with
 * AppConfig.technicianRegisterUrl as its "url" extra; the broker route calls
 * RegisterActivity.start. Each route logs its own analytics event, and resume and pause are
 * forwarded to MobclickAgent.
 */
package cn.solnetro.branch.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseFragmentActivity;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.main.activity.CarMasterActivity;
import cn.solnetro.branch.main.activity.RegisterActivity;

import com.umeng.analytics.MobclickAgent;

public class RegisterDialogActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate before the listeners are bound, and used inside them as the Activity for
     * launching screens.
     */
    private RegisterDialogActivity self;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diaolg_register);

        self = this;
        // Must follow setContentView, since the listeners go on views found in that layout.
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_car_master_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackClick(RegisterDialogActivity.this, "ClickChoice", "点击选择车大师", 1);

                Intent intent = new Intent(self, CarMasterActivity.class);
                intent.putExtra("url", AppConfig.technicianRegisterUrl);
                // finish comes after startActivity, so this screen leaves the back stack once the
                // next one is launched.
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.ll_broker_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(RegisterDialogActivity.this, "ClickAgent");

                RegisterActivity.start(self);
                finish();
            }
        });

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public String getStatName() {
        return "注册";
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
