/*
 * Declares what a push platform offers the app: registering, binding an account or alias, topic
 * subscription, an accepted-time window, pausing, notification type and identifiers through
 * getPushInfo. MiPushPlatform is the implementation shown.
 */
package cn.callalin.android.push.mipush;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

public interface PushService {
    void init(@NonNull Context context);

    void setUserAccount(@NonNull String account);

    void unsetUserAccount(@NonNull String account);

    List<String> getTopics();

    void unsubscribe(@NonNull String topic);

    void subscribe(@NonNull String topic);

    void setAcceptTime(int startHour, int startMin, int endHour, int endMin);

    void pausePush();

    void setNotificationType(int type);

    void setAlias(@NonNull String alias);

    void subscribeTopicExclusive(@NonNull String s, @NonNull String commonTopicPrefix);

    Map<String, String> getPushInfo();
}
