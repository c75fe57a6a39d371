/*
 * Receives Mi Push SDK callbacks. Arrivals are only counted and logged. A tapped notification has
 * its JSON content parsed into PushData and handed to PushActivity on the main thread. A
 * successful register command passes its registration id to PushManager.register, which then sets
 * up aliases and tags. Every callback writes its message fields to both app logs through
 * logMessage.
 */
package cn.callalin.android.push;

import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.utils.DebugLogger;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.push.activity.PushActivity;
import cn.callalin.android.push.data.PushData;
import cn.callalin.android.push.data.RegisterInfo;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.UUID;

import org.json.JSONObject;

public class CallalinPushReceiver extends PushMessageReceiver {
    /**
     * Statistics group for the arrival and open events recorded below.
     */
    private static final String GROUP = "core";

    /**
     * Only records a statistics event and logs the message; nothing is parsed or shown here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        StatUtils.logEventWithDuration(GROUP, "MiPush message arrived", null, 0L);
        logMessage("onNotificationMessageArrived:content=" + message.getContent()
                + ",topic=" + message.getTopic()
                + ",alias=" + message.getAlias());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        StatUtils.logEventWithDuration(GROUP, "MiPush message opened", null, 0L);
        logMessage("onNotificationMessageClicked:content=" + message.getContent()
                + ",topic=" + message.getTopic()
                + ",alias=" + message.getAlias());
        // Null when the content cannot be parsed, and in that case no activity is launched.
        final PushData data = parsePushData(message);
        if (data != null) {
            MainThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, PushActivity.class);
                    intent.putExtra("__push_data__", data);
                    // A random action makes each intent distinct under Intent.filterEquals, so
                    // separate taps are not treated as the same intent.
                    intent.setAction(UUID.randomUUID().toString());
                    // Required to start an activity from a context that is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        // Only a successful register command (result code 0) passes on a registration id, which is
        // taken as the first command argument.
        if ("register".equals(message.getCommand())) {
            if (message.getResultCode() == 0L) {
                RegisterInfo info = new RegisterInfo();
                info.setRegisterId(ListUtils.getItem(message.getCommandArguments(), 0));
                PushManager.getInstance().register(info);
            }
        }
        logMessage("onCommandResult:command=" + message.getCommand()
                + ",arguments=" + message.getCommandArguments()
                + ",resultCode=" + message.getResultCode()
                + ",reason=" + message.getReason());
    }

    /**
     * Reads the data, pid, suffix, showAction and showUrl fields from the message's JSON content.
     * Any exception, such as malformed or null content, is logged and yields null.
     */
    private PushData parsePushData(MiPushMessage message) {
        PushData data;
        try {
            String content = message.getContent();
            JSONObject jsonContent = new JSONObject(content);
            data = new PushData();
            data.setDataContent(MiscUtils.getJsonString(jsonContent, "data"));
            data.setPid(MiscUtils.getJsonString(jsonContent, "pid"));
            data.setSuffix(MiscUtils.getJsonString(jsonContent, "suffix"));
            data.setShowAction(MiscUtils.getJsonString(jsonContent, "showAction"));
            data.setShowUrl(MiscUtils.getJsonString(jsonContent, "showUrl"));
        } catch (Exception e) {
            LogUtils.logException(e);
            data = null;
        }
        return data;
    }

    /**
     * Writes each message to the general log under "mi-push" and to the debug log under "PUSH".
     */
    private void logMessage(String message) {
        LogUtils.info("mi-push", message);
        DebugLogger.log("PUSH", message);
    }
}
