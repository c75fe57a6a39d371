package cn.callalin.android.message.activity;

import android.os.Bundle;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.message.MessageBadge;

/**
 * Base of the message centre screens: the unread badge is recounted whenever one of them is left,
 * so the app's badge follows what was read there.
 */
public abstract class BaseMessageActivity extends BaseStatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageBadge.broadcastUnreadCount();
    }
}
