/*
 * A singleton entry point for the feature module. The first getInstance call runs init through
 * holder class initialisation. Init registers a URL value, parses the feature definitions from a
 * raw JSON resource into a FeatureVerifier, opens preference-backed storage and starts the wait
 * for push registration. The manager keeps one PropertyUploader per namespace, created lazily by
 * getProperties. All uploaders share one single-thread executor, so uploads from every namespace
 * run one at a time in submission order.
 */
package cn.callalin.android.jupiter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ResourceUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.jupiter.feature.AuthTokenHelper;
import cn.callalin.android.jupiter.feature.FeatureParser;
import cn.callalin.android.jupiter.model.FeatureList;
import cn.callalin.android.jupiter.verify.FeatureVerifier;
import cn.callalin.android.push.PushManager;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.Contract;

/**
 * 木星模块的入口类
 */
public class JupiterManager {
    private FeatureVerifier verifier;

    /**
     * The map is a concurrent map, but creation and iteration still run under the lock declared
     * below, so an upload pass never misses an uploader that is being added.
     */
    private Map<String, PropertyUploader> uploaders = new ConcurrentHashMap<>();
    private PropertyStorage storage;
    /**
     * With a single thread, a full upload and an unuploaded-only upload never run at the same
     * time.
     */
    private final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

    private static class Holder {
        static JupiterManager instance = new JupiterManager();

        static {
            // Running init in the holder's static block makes it run once, on first access, under
            // the JVM's class-initialisation guarantee.
            instance.init();
        }
    }

    @Contract(pure = true)
    public static JupiterManager getInstance() {
        return Holder.instance;
    }

    private JupiterManager() {
    }

    private void init() {
        // Registers, with ApiUrlBuilder, a dynamic value that always returns 1.0.
        ApiUrlBuilder.register("", new ApiUrlBuilder.DynamicValue() {
            @Override
            public String getValue() {
                return "1.0";
            }
        });
        final FeatureList featureList = JSON.parseObject(
                ResourceUtils.readRawString(R.raw.feature),
                FeatureList.class);
        // JupiterProperties.verify reads this verifier through getInstance, so it must be set
        // before any properties are created.
        verifier = new FeatureVerifier(FeatureParser.parseFeatures(featureList));
        storage = new PreferencePropertyStorage(AppConfig.getApplication());
        // This comes last, because it may start uploads straight away, and those need the storage
        // and the verifier.
        registerPushListener();
    }

    private void registerPushListener() {
        // 推送已注册时直接上传，否则等待推送注册成功的广播后再上传
        PushManager mgr = PushManager.getInstance();
        // The registration check and the receiver registration are made while holding the
        // PushManager's monitor, so they happen as one step for any code that also synchronises on
        // it.
        synchronized (mgr) {
            if (mgr.isRegistered()) {
                // The auth token is passed as the pushId argument.
                uploadUnuploadedFeatures(AuthTokenHelper.getAuthToken());
            } else {
                AppConfig.getBroadcastManager().registerReceiver(pushReceiver, new IntentFilter("__action_push_registered"));
            }
        }
    }

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("jupiter", "推送服务注册成功，准备上传未上传特征");
            // The receiver is never unregistered in this class, so every later broadcast of this
            // action triggers another unuploaded pass.
            uploadUnuploadedFeatures(AuthTokenHelper.getAuthToken());
        }
    };

    public FeatureVerifier getVerifier() {
        return verifier;
    }

    /**
     * This lock guards uploader creation in getProperties against the loops in the two upload
     * methods.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Only uploaders that already exist are covered, and each call only queues work on the
     * executor.
     */
    public void uploadUnuploadedFeatures(String pushId) {
        lock.lock();
        try {
            for (PropertyUploader uploader : uploaders.values()) {
                uploader.scheduleUploadUnuploaded(pushId);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 某命名空间的特征；第一次取时建立它的上传器并读出本地存储的值。登录、注销时上传全部特征，
     * 推送注册成功后上传未上传的特征。
     */
    public JupiterProperties getProperties(String namespace) {
        // Repeated calls for the same namespace return the same JupiterProperties instance, so all
        // callers share its state.
        lock.lock();
        try {
            PropertyUploader uploader = uploaders.get(namespace);
            if (uploader == null) {
                uploader = new PropertyUploader(AppConfig.getApplication(), namespace, storage, uploadExecutor);
                uploaders.put(namespace, uploader);
            }
            return uploader.getProperties();
        } finally {
            lock.unlock();
        }
    }

    /**
     * As with uploadUnuploadedFeatures, namespaces that were never requested have no uploader and
     * are skipped.
     */
    public void uploadAllFeatures(String pushId) {
        lock.lock();
        try {
            for (PropertyUploader uploader : uploaders.values()) {
                uploader.scheduleUploadAll(pushId);
            }
        } finally {
            lock.unlock();
        }
    }
}
