/*
 * Coordinates the app's push setup on top of a MiPushPlatform held as pushStore. getInstance
 * builds the singleton and loads PushSettings. init then starts the platform once and follows
 * login and logout broadcasts. When the receiver reports a successful registration, register
 * applies the saved settings, sets device aliases and the user account, subscribes location,
 * version, bucket and provider tags, and syncs the push id to the server. handleClick routes a
 * tapped push to a URL handler or an activity and reports the outcome for its pid. Server calls
 * run through AppConfig.runTask, and local preferences remember what was last saved so unchanged
 * values are not sent again.
 */
package cn.callalin.android.push;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.device.DeviceId;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DebugLogger;
import cn.callalin.android.core.utils.DeviceInfo;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.jupiter.api.JupiterApi;
import cn.callalin.android.push.data.PushData;
import cn.callalin.android.push.data.RegisterInfo;
import cn.callalin.android.push.mipush.MiPushPlatform;
import cn.callalin.android.push.mipush.PushService;

import com.xiaomi.mipush.sdk.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class PushManager {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static PushManager instance;
    /**
     * Guarded by init's lock, so the platform and the login receiver are set up only once.
     */
    private boolean initialized;

    /**
     * Local broadcaster from the constructor's context. register uses it to announce registration,
     * while the other broadcasts go through AppConfig.getBroadcastManager().
     */
    private final LocalBroadcastManager broadcastManager;
    /**
     * This app's package name, compared against resolved activities in hasOwnPackageActivity.
     */
    private final String packageName;
    private PushSettings settings;
    private PushService pushStore;
    /**
     * Account id to attach on register. It is taken from the signed-in user at construction and
     * replaced by bindAlias and unbindAlias.
     */
    private String userId;

    /**
     * Copy-on-write set, so register can iterate the providers while another thread changes the
     * set.
     */
    private Set<PushTagProvider> tagProviders = new CopyOnWriteArraySet<PushTagProvider>();

    /**
     * Written under register's lock but read by isRegistered without one, hence volatile. It is
     * set before the registration work runs and is never cleared here.
     */
    private volatile boolean registered = false;

    /**
     * Reads settings from the "push_preference" file but does not load them; getInstance calls
     * load right after construction.
     */
    PushManager(Context context) {
        packageName = context.getPackageName();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("push_preference", Context.MODE_PRIVATE);
        settings = new PushSettings(sharedPreferences);
        pushStore = new MiPushPlatform();
        final AuthUser currentUser = AccountManager.getInstance().getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getCallalinId();
        }
    }

    /**
     * Synchronized so only one instance is built, and its settings are loaded before any caller
     * sees it.
     */
    public synchronized static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager(AppConfig.getApplication());
            instance.getSettings().load();
        }
        return instance;
    }

    /**
     * Copies JSON values into a Bundle by runtime type. Integer, Long, Boolean, Double and Float
     * keep their type, and anything else, including nested objects and JSON null, becomes its
     * String.valueOf text. For {"n":5,"ok":true,"t":"x"} the bundle gets an int, a boolean and a
     * string. Null input gives an empty bundle.
     */
    private static Bundle toBundle(JSONObject data) {
        Bundle bundle = new Bundle();
        if (data != null) {
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = data.opt(key);
                if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Float) {
                    bundle.putFloat(key, (Float) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
        }
        return bundle;
    }

    /**
     * Sends the location to the server only when both codes are non-empty and the pair differs
     * from the last saved pair.
     */
    private void syncCityAndProvince(final String cityCode, final String provinceCode) {
        if (!StringUtils.isEmpty(cityCode) && !StringUtils.isEmpty(provinceCode)) {
            final String savedCityCode = PushPreferences.getCityCode();
            final String savedProvinceCode = PushPreferences.getProvinceCode();
            if (cityCode.equals(savedCityCode) && provinceCode.equals(savedProvinceCode)) {
                return;
            }
            AppConfig.runTask(new Runnable() {
                @Override
                public void run() {
                    // The codes are saved only after the server accepts them, so a failed save is
                    // retried on the next register.
                    if (JupiterApi.getInstance().saveUserLocation(cityCode, provinceCode)) {
                        PushPreferences.setCityCode(cityCode);
                        PushPreferences.setProvinceCode(provinceCode);
                    }
                }
            });
        }
    }

    /**
     * Uploads a push id that differs, ignoring case, from the saved one. The saved value defaults
     * to an empty string, so the first non-empty id is always sent.
     */
    private void syncPushId(final String pushId) {
        if (!StringUtils.isEmpty(pushId)) {
            final String savedPid = PushPreferences.getPushId();
            if (!savedPid.equalsIgnoreCase(pushId)) {
                AppConfig.runTask(new Runnable() {
                    @Override
                    public void run() {
                        boolean ret;
                        // An exception counts as a failed save, so the id stays unsaved and is
                        // sent again next time.
                        try {
                            ret = JupiterApi.getInstance().savePushId(pushId);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                            ret = false;
                        }
                        if (ret) {
                            PushPreferences.setPushId(pushId);
                            PushEventLogger.logPushIdSaved();
                        } else {
                            PushEventLogger.logPushIdSaveFailed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reports the click outcome in the background. A push with no pid is not reported.
     */
    private void reportPushStatus(final String pushId, final PushStatus status) {
        if (!StringUtils.isEmpty(pushId)) {
            AppConfig.runTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        JupiterApi.getInstance().reportPushStatus(pushId, status);
                        // Logged as reported whenever the call returns without throwing, whatever
                        // it returns.
                        PushEventLogger.logStatusReported();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        PushEventLogger.logStatusReportError();
                    }
                }
            });
        }
    }

    /**
     * Maps a key to a bucket from 1 to total. The int hash is widened to long before Math.abs, so
     * even Integer.MIN_VALUE stays non-negative. Example: hashCode -10 with total 7 gives 10 % 7 =
     * 3, plus 1 is 4, returned as "4".
     */
    private static String hashToBucket(String key, final int total) {
        long hash = key.hashCode();
        hash = Math.abs(hash);
        long group = hash % total;
        group += 1;
        return String.valueOf(group);
    }

    /**
     * Idempotent under the lock. Without the flag, a second call would register another login
     * receiver.
     */
    public synchronized void init() {
        if (!initialized) {
            Application application = AppConfig.getApplication();
            DebugLogger.log("PUSH", "PushManager.doInit...");
            LogUtils.debug("push", "PushManager.doInit....");

            Logger.enablePushFileLog(application);
            pushStore.init(application);
            registerLoginReceiver();

            initialized = true;
        }
    }

    /**
     * The alias is stored even when empty, but it is passed to the platform only when non-empty.
     */
    public synchronized void bindAlias(String alias) {
        userId = alias;

        if (StringUtils.isNotEmpty(userId)) {
            pushStore.setUserAccount(alias);
        }
    }

    /**
     * Unsets the given alias only when an account id is currently stored, then forgets the stored
     * id either way.
     */
    public synchronized void unbindAlias(String alias) {
        if (StringUtils.isNotEmpty(userId)) {
            pushStore.unsetUserAccount(alias);
        }
        userId = null;
    }

    /**
     * Keeps the platform account in step with login state. On login it sets the current user's id,
     * and on logout it unsets the id of the user carried in the "__user__" extra. It does not
     * change userId. Exceptions are logged, so a bad broadcast does not crash the receiver.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED");
        filter.addAction("cn.callalin.android.account.ACTION_LOGOUT");
        AppConfig.getBroadcastManager().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                try {
                    if ("cn.callalin.android.account.ACTION_LOGINED".equals(action)) {
                        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
                        if (authUser != null) {
                            LogUtils.debug("push", authUser.getCallalinId());
                            pushStore.setUserAccount(authUser.getCallalinId());
                        }
                    } else if ("cn.callalin.android.account.ACTION_LOGOUT".equals(action)) {
                        AuthUser authUser = (AuthUser) intent.getSerializableExtra("__user__");
                        if (authUser != null) {
                            pushStore.unsetUserAccount(authUser.getCallalinId());
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }, filter);
    }

    public PushSettings getSettings() {
        return settings;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Starts an activity for the push's showAction. With a suffix, it first tries the action
     * joined to the suffix by a dot across all packages: "x.SHOW" and "news" give "x.SHOW.news".
     * If that finds nothing in this app, it falls back to the plain action limited to this
     * package. The data extras are copied in and the activity started only when a resolved
     * activity belongs to this package.
     */
    private boolean tryOpenActivity(Activity activity, PushData data) {
        String action = data.getShowAction();
        if (StringUtils.isNotEmpty(action)) {
            Intent intent = null;
            List<ResolveInfo> resolves = null;
            if (StringUtils.isNotEmpty(data.getSuffix())) {
                intent = new Intent(data.getShowAction() + "." + data.getSuffix());
                resolves = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            if (ListUtils.isEmpty(resolves) || !hasOwnPackageActivity(resolves)) {
                intent = new Intent(action);
                intent.setPackage(activity.getPackageName());
                resolves = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            }
            if (ListUtils.isNotEmpty(resolves) && hasOwnPackageActivity(resolves)) {
                intent.putExtras(toBundle(data.getData()));
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Broadcasts the open first, then takes the first route that succeeds: the URL through
     * ActivityRouter.setHandlerEnabled, an activity from tryOpenActivity, or
     * ActivityRouter.canHandle on the URL. Any of these reports OPEN. If none succeeds, a toast is
     * shown and the push is reported ILLEGAL.
     */
    public void handleClick(Activity activity, PushData data) {
        broadcastPushOpen(data);

        String showUrl = data.getShowUrl();
        PushStatus status;
        if (StringUtils.isNotEmpty(showUrl) && ActivityRouter.setHandlerEnabled(showUrl, false)) {
            status = PushStatus.OPEN;
        } else if (tryOpenActivity(activity, data)) {
            status = PushStatus.OPEN;
        } else {
            if (StringUtils.isNotEmpty(showUrl) && ActivityRouter.canHandle(showUrl)) {
                status = PushStatus.OPEN;
            } else {
                DialogUtils.showToast("祝您天天开心,万事如意");
                status = PushStatus.ILLEGAL;
            }
        }

        reportPushStatus(data.getPid(), status);
    }

    /**
     * True if any resolved activity has this app's package name. A null or empty list gives false.
     */
    private boolean hasOwnPackageActivity(List<ResolveInfo> resolves) {
        boolean hasOwnPackage = false;
        if (!ListUtils.isEmpty(resolves)) {
            for (ResolveInfo resolve : resolves) {
                hasOwnPackage |= MiscUtils.objectsEqual(packageName, resolve.activityInfo.packageName);
            }
        }
        return hasOwnPackage;
    }

    /**
     * Lets other components in the process see the tap before routing, with the PushData under
     * "__extra__push_data__".
     */
    private void broadcastPushOpen(PushData data) {
        Intent intent = new Intent("cn.callalin.android.push.OPEN");
        intent.putExtra("__extra__push_data__", data);
        AppConfig.getBroadcastManager().sendBroadcast(intent);
    }

    public List<String> getTags() {
        return pushStore.getTopics();
    }

    public void removeTag(String tag) {
        pushStore.unsubscribe(tag);
    }

    public void addTag(String tag) {
        pushStore.subscribe(tag);
    }

    /**
     * Called from the receiver after a successful register command. The order is: settings first,
     * then the Android id and the unique id as aliases, the stored account, the city and version
     * tags, the preference-tracked tags including two hash buckets of the register id (1..7 and
     * 1..30), the provider tags, the registered broadcast, and last the push id sync. A failure
     * while building the bucket tags is logged and the remaining steps still run.
     */
    public synchronized void register(RegisterInfo info) {
        registered = true;

        applySettings();
        pushStore.setAlias(DeviceId.getAndroidId());
        pushStore.setAlias(DeviceId.getUniqueId());
        if (StringUtils.isNotEmpty(userId)) {
            pushStore.setUserAccount(userId);
        }

        updateCityTag();
        updateVersionTag();

        //批量注册标签
        updatePrefTag("", "");
        try {
            replacePrefixedTag("", hashToBucket(info.getRegisterId(), 7));
            replacePrefixedTag("", hashToBucket(info.getRegisterId(), 30));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        for (PushTagProvider tagProvider : tagProviders) {
            List<String> tags = tagProvider.getTags();
            if (ListUtils.isNotEmpty(tags)) {
                for (String tag : tags) {
                    addTag(tag);
                }
            }
        }

        broadcastManager.sendBroadcast(new Intent("__action_push_registered"));

        // The push id is read from the platform's info under "pushId" and is synced only when
        // present.
        if (!ListUtils.isEmpty(pushStore.getPushInfo())) {
            String pushId = (String) pushStore.getPushInfo().get("pushId");
            if (StringUtils.isNotEmpty(pushId)) {
                syncPushId(pushId);
            }
        }
    }

    /**
     * Derives a province code from a six-digit city code by keeping its first two digits, e.g.
     * "110105" becomes "110000". The current location is tried first, then
     * LocationUtils.getCityCode. If neither yields a province, only a log line is written and no
     * tags are added.
     */
    private void updateCityTag() {
        String provinceCode = null;
        String cityCode = null;
        LocationInfo locationInfo = LocationUtils.getCurrentLocation();
        if (locationInfo != null) {
            cityCode = locationInfo.getCityCode();
            if (StringUtils.isNotEmpty(cityCode) && cityCode.length() == 6) {
                provinceCode = cityCode.substring(0, 2) + "0000";
            }
        }
        if (StringUtils.isEmpty(provinceCode)) {
            cityCode = LocationUtils.getCityCode();
            if (StringUtils.isNotEmpty(cityCode) && cityCode.length() == 6) {
                provinceCode = cityCode.substring(0, 2) + "0000";
            }
        }
        if (StringUtils.isEmpty(provinceCode) || StringUtils.isEmpty(cityCode)) {
            LogUtils.info("push", "终究还是没能找到cityCode");
        } else {
            addPrefixedTag(cityCode, "city.");
            addPrefixedTag(provinceCode, "province.");
            syncCityAndProvince(cityCode, provinceCode);
        }
    }

    private void updateVersionTag() {
        String versionCode = DeviceInfo.getVersionName();
        addPrefixedTag(versionCode, "version.");
    }

    /**
     * The platform call takes the value first and the prefix second, e.g. ("110105", "city.").
     */
    private void addPrefixedTag(String suffix, String prefix) {
        pushStore.subscribeTopicExclusive(suffix, prefix);
    }

    private void replacePrefixedTag(String prefix, String suffix) {
        updatePrefTag(prefix, String.format("", prefix, suffix));
    }

    /**
     * Remembers the last tag under the prefix key in "push_preference". A first tag is subscribed
     * and saved, and an unchanged tag is left alone. A changed tag has the old one unsubscribed
     * before the new one is subscribed and saved.
     */
    private void updatePrefTag(String prefix, String newTag) {
        final String oldTag = PreferenceUtils.getString("push_preference", prefix, null);
        if (oldTag == null) {
            LogUtils.info("push", newTag + "原来没有设置过，设置之。");
            addTag(newTag);
            PreferenceUtils.putString("push_preference", prefix, newTag);
        } else if (oldTag.equals(newTag)) {
            LogUtils.info("push", newTag + "没有改变，不操作。");
        } else {
            LogUtils.info("push", "" + oldTag + "" + newTag);
            removeTag(oldTag);
            addTag(newTag);
            PreferenceUtils.putString("push_preference", prefix, newTag);
        }
    }

    /**
     * When pushes are accepted, the style flags and the daily accept window are sent to the
     * platform; otherwise push is paused.
     */
    private void applySettings() {
        if (settings.isAccepted()) {
            pushStore.setNotificationType(settings.getStyleFlags());
            int beginHour = settings.getStartHour();
            int beginMinute = settings.getStartMinute();
            int endHour = settings.getEndHour();
            int endMinute = settings.getEndMinute();
            pushStore.setAcceptTime(beginHour, beginMinute, endHour, endMinute);
        } else {
            pushStore.pausePush();
        }
    }

}
