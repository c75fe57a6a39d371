/*
 * Implements PushService on top of MiPushClient, passing the context saved by init into every
 * call. init must run first, because the context field stays null until then. The app id and key
 * come from manifest meta-data through MetaDataReader. Topic methods read the current topic list
 * first, so they can skip duplicates or drop sibling topics.
 */
package cn.callalin.android.push.mipush;

import android.content.Context;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.push.meta.MetaDataReader;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiPushPlatform implements PushService {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
        // Either credential is null when its meta-data entry is absent or lacks the leading
        // underscore MetaDataReader expects, and that null goes straight to registerPush.
        MiPushClient.registerPush(this.context,
                MetaDataReader.readMetaString("MI_PUSH_APP_ID"),
                MetaDataReader.readMetaString("MI_PUSH_APP_KEY"));
    }

    @Override
    public void setUserAccount(String account) {
        MiPushClient.setUserAccount(context, account, null);
    }

    @Override
    public void unsetUserAccount(String account) {
        MiPushClient.unsetUserAccount(context, account, null);
    }

    @Override
    public List<String> getTopics() {
        return MiPushClient.getAllTopic(context);
    }

    @Override
    public void unsubscribe(String topic) {
        MiPushClient.unsubscribe(context, topic, null);
    }

    @Override
    public void subscribe(String topic) {
        try {
            // An IllegalArgumentException from the lookup or from the subscribe call is logged and
            // swallowed, so a bad topic never reaches the caller.
            List<String> topics = MiPushClient.getAllTopic(context);
            // Subscribes only when the topic is not already in the current list; an empty list
            // (nothing subscribed yet) subscribes too.
            if (topics == null || !topics.contains(topic)) {
                MiPushClient.subscribe(context, topic, null);
            }
        } catch (IllegalArgumentException e) {
            LogUtils.debug("Exception", e);
        }
    }

    @Override
    public void setAcceptTime(int startHour, int startMin, int endHour, int endMin) {
        MiPushClient.setAcceptTime(context, startHour, startMin, endHour, endMin, null);
    }

    @Override
    public void pausePush() {
        MiPushClient.pausePush(context, null);
    }

    @Override
    public void setNotificationType(int type) {
        MiPushClient.setLocalNotificationType(context, type);
    }

    @Override
    public void setAlias(String alias) {
        MiPushClient.setAlias(context, alias, null);
    }

    @Override
    public void subscribeTopicExclusive(String topic, String prefix) {
        // Subscribes to prefix + topic: prefix "city_" and topic "bj" give "city_bj". If that name
        // is already in the list nothing happens. Otherwise, other topics that start with the
        // prefix are unsubscribed before the new one is added.
        List<String> myTopics = MiPushClient.getAllTopic(context);
        String newTopic = prefix + topic;
        if (ListUtils.isEmpty(myTopics)) {
            MiPushClient.subscribe(context, newTopic, null);
        } else {
            if (myTopics.contains(newTopic)) {
                return;
            }

            for (String myTopic : myTopics) {
                if (myTopic.startsWith(prefix) && !myTopic.equals(topic)) {
                    MiPushClient.unsubscribe(context, myTopic, null);
                }
            }
            MiPushClient.subscribe(context, newTopic, null);
        }
    }

    @Override
    public Map<String, String> getPushInfo() {
        Map<String, String> pushInfo = new HashMap<>();
        // The map has the single key "pushId", holding the registration id that MiPushClient
        // reports.
        pushInfo.put("pushId", MiPushClient.getRegId(context));
        return pushInfo;
    }
}
