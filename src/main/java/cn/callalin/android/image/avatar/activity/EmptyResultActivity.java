/*
 * The request code read in onCreate is the state shared between launching and relaying:
 * onActivityResult compares against it and sendResult stamps it on the broadcast. Sending the
 * broadcast also finishes the relay.
 */
package cn.callalin.android.image.avatar.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;

/**
 * Relay page: starts the real target for a result and rebroadcasts that result locally as
 * "cn.callalin.android_result" with the request code, so callers without an activity can receive it.
 */
public class EmptyResultActivity extends BaseStatusBarActivity {
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String activityClassName = getIntent().getStringExtra("__request_activity_class__");
        // Read before the saved-state return, so a recreated relay still knows which code to match
        // in onActivityResult.
        requestCode = getIntent().getIntExtra("__request_activity_request_code__", 0);
        // A non-null saved state means the target was already started before recreation, so it is
        // not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        try {
            Intent intent;
            // Without a class name, the forwarded Intent has no component and is resolved from the
            // copied action and data alone.
            if (activityClassName != null) {
                intent = new Intent(this, Class.forName(activityClassName));
            } else {
                intent = new Intent();
            }
            intent.setAction(getIntent().getAction());
            intent.putExtras(getIntent());
            intent.setData(getIntent().getData());
            startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            sendResult(RESULT_CANCELED, null);
            finish();
        }
    }

    private void sendResult(int resultCode, Intent data) {
        Intent intent = new Intent();
        intent.setAction("cn.callalin.android_result");
        intent.putExtra("__request_code__", requestCode);
        intent.putExtra("__result_code__", resultCode);
        if (data != null) {
            intent.setData(data.getData());
            intent.putExtras(data);
        }
        AppConfig.getBroadcastManager().sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other code are ignored and leave the relay open.
        if (requestCode == this.requestCode) {
            sendResult(resultCode, data);
        }
    }

    @Override
    public String getStatName() {
        return "中转页面";
    }
}
