// Stand-in for the Xiaomi push SDK (not served by Maven Central): MiPushClient keeps the registration
// id, accounts, aliases, topics, accept time and pause state in memory. Registration succeeds when an
// app id and key are given (the id is made here, one per install run); each command's result goes to
// the app's PushMessageReceiver as a broadcast (see PushMessageReceiver). Nothing reaches a push
// server, so no message arrives by itself.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    /** Result code of a command that succeeded. */
    public static final long RESULT_SUCCESS = 0L;
    /** Result code of a command refused for a missing or empty argument. */
    public static final long RESULT_INVALID_ARGUMENT = 1L;
    /** Result code of a command sent before registration. */
    public static final long RESULT_NOT_REGISTERED = 2L;

    private static String appId;
    private static String appKey;
    private static String regId;
    private static boolean paused;
    private static int localNotificationType = -1;
    private static String acceptTime;
    private static final Set<String> topics = new LinkedHashSet<>();
    private static final Set<String> aliases = new LinkedHashSet<>();
    private static final Set<String> accounts = new LinkedHashSet<>();

    public static void registerPush(Context context, String appId, String appKey) {
        long code;
        String reason;
        List<String> args;
        synchronized (MiPushClient.class) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                code = RESULT_INVALID_ARGUMENT;
                reason = "app id or app key missing";
                args = Collections.emptyList();
            } else {
                if (regId == null || !appId.equals(MiPushClient.appId)) {
                    regId = UUID.randomUUID().toString().replace("-", "");
                }
                MiPushClient.appId = appId;
                MiPushClient.appKey = appKey;
                paused = false;
                code = RESULT_SUCCESS;
                reason = null;
                args = Collections.singletonList(regId);
            }
        }
        sendCommandResult(context, COMMAND_REGISTER, args, code, reason);
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static void setAlias(Context context, String alias, String category) {
        update(context, COMMAND_SET_ALIAS, aliases, alias, true);
    }

    public static void setUserAccount(Context context, String account, String category) {
        update(context, COMMAND_SET_ACCOUNT, accounts, account, true);
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        update(context, COMMAND_UNSET_ACCOUNT, accounts, account, false);
    }

    public static void subscribe(Context context, String topic, String category) {
        if (TextUtils.isEmpty(topic)) {
            throw new IllegalArgumentException("topic must not be empty");
        }
        update(context, COMMAND_SUBSCRIBE_TOPIC, topics, topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        update(context, COMMAND_UNSUBSCRIBE_TOPIC, topics, topic, false);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static synchronized List<String> getAllUserAccount(Context context) {
        return new ArrayList<>(accounts);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        long code;
        List<String> args = Arrays.asList(String.format("%02d:%02d", startHour, startMin), String.format("%02d:%02d", endHour, endMin));
        synchronized (MiPushClient.class) {
            if (regId == null) {
                code = RESULT_NOT_REGISTERED;
            } else if (!validTime(startHour, startMin) || !validTime(endHour, endMin)) {
                code = RESULT_INVALID_ARGUMENT;
            } else {
                acceptTime = args.get(0) + "-" + args.get(1);
                code = RESULT_SUCCESS;
            }
        }
        sendCommandResult(context, COMMAND_SET_ACCEPT_TIME, args, code, null);
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    public static synchronized boolean isPaused() {
        return paused;
    }

    public static synchronized void setLocalNotificationType(Context context, int type) {
        localNotificationType = type;
    }

    public static synchronized int getLocalNotificationType() {
        return localNotificationType;
    }

    private static boolean validTime(int hour, int minute) {
        return hour >= 0 && hour < 24 && minute >= 0 && minute < 60;
    }

    private static void update(Context context, String command, Set<String> set, String value, boolean add) {
        long code;
        synchronized (MiPushClient.class) {
            if (TextUtils.isEmpty(value)) {
                code = RESULT_INVALID_ARGUMENT;
            } else if (regId == null) {
                code = RESULT_NOT_REGISTERED;
            } else {
                if (add) {
                    set.add(value);
                } else {
                    set.remove(value);
                }
                code = RESULT_SUCCESS;
            }
        }
        sendCommandResult(context, command, Collections.singletonList(value), code, null);
    }

    private static void sendCommandResult(Context context, String command, List<String> args, long code, String reason) {
        MiPushCommandMessage message = new MiPushCommandMessage(command, args, code, reason);
        Logger.log("command result: " + message);
        if (context == null) {
            return;
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND_RESULT);
        intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message);
        context.sendBroadcast(intent);
    }
}
