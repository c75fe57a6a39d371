/*
 * Relays a tap on a push notification. It initialises AppConfig if that has not happened yet,
 * reads the PushData stored under the "__push_data__" extra and hands it to
 * PushManager.handleClick. It finishes on every path, including a missing intent or payload, so it
 * never shows a screen of its own.
 */
package cn.callalin.android.push.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.data.PushData;

public class PushActivity extends BaseStatusBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppConfig.getApplication() == null)
            AppConfig.init(getApplication());

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        PushData pushData = (PushData) intent.getSerializableExtra("__push_data__");
        if (pushData == null) {
            finish();
            return;
        }

        PushManager.getInstance().handleClick(this, pushData);
        finish();
    }

    @Override
    public String getStatName() {
        return "推送中转";
    }
}
