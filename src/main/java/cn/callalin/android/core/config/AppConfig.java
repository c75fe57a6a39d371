/*
 * Holds process-wide state behind static accessors. init stores the Application and builds a local
 * broadcast manager, a ten-thread pool, a cache helper, a session tracker and the city provider;
 * each getter just returns these fields, which stay null until init has run. The current Activity
 * is held only weakly. Launch count, first launch time and the last active and pause times live in
 * the private preferences file "callalinData.db" and are written with apply. The Application must
 * implement CityProvider because init casts it.
 */
package cn.callalin.android.core.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 应用程序级别配置管理，提供当前运行环境相关的一些统一入口, 如：当前Activity对象，异步任务，Application对象等。
 */
public class AppConfig {
	public static final String TAG = AppConfig.class.getSimpleName();

	private static LocalBroadcastManager broadcastManager;
	private static ExecutorService executor;

	/**
	 * Starts true so that code running before init behaves as a debug build; init replaces it with
	 * the build-type check.
	 */
	private static boolean debug = true;
    private static boolean initialized;
    private static Application application;
    private static CacheHelper cacheHelper;
    private static SessionTracker statCache;
    private static WeakReference<Activity> activityRef;
    private static CityProvider cityProvider;

    private static final ReentrantLock initLock = new ReentrantLock();
	
	private AppConfig() {}
	
	/**
	 * 初始化应用级配置，重复调用无效；未获得初始化锁时直接返回
	 * @param app	当前应用的Application对象
	 */
	public static void init(Application app) {
        // The lock guards only the flag check. The field setup below runs after unlock.
        if (initLock.tryLock()) {
            try {
                // A process has one Application; a different one (a new test run) initialises again.
                if (initialized && application == app) {
                    LogUtils.debug(TAG, "already initialized");
                    return;
                } else {
                    // The flag is set before setup, so a later call with the same Application
                    // returns early.
                    initialized = true;
                }
            } finally {
                initLock.unlock();
            }

            broadcastManager = LocalBroadcastManager.getInstance(app);
            executor = Executors.newFixedThreadPool(10);
            cacheHelper = new DefaultCacheHelper(app);
            statCache = new SessionTracker();
            application = app;

            debug = checkBuildType(app);
            // Throws ClassCastException unless the Application implements CityProvider.
            cityProvider = (CityProvider) app;
            // Routes (and the web fallback) work only once the router exists.
            cn.callalin.android.core.activity.ActivityRouter.init(app);

            // init fixes the first launch time only in the main process.
            if (ProcessUtils.isMainProcess()) {
                getFirstLaunchTime();
            }
        }
	}

    static void setActivity(Activity activity) {
        // Replaces the previous reference. Once a finished Activity is collected, getActivity
        // returns null.
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * 获取当前处于活跃状态的Activity对象
     * @return 当前的Activity
     */
    public static Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * 获取应用级的广播管理器
     */
    public static LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * 向应用级执行器提交任务
     * @param task 需要执行的异步任务
     */
    public static <T> Future<T> submitTask(Callable<T> task) {
        // Runs on the shared ten-thread pool. Before init the executor is null, so this throws
        // NullPointerException.
        return executor.submit(task);
    }

    /**
     * 向应用级执行器提交任务
     * @param runnable 需要执行的异步任务
     */
    public static void runTask(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * 启动次数加一并返回新的启动次数
     */
    public static int incrementLaunchCount() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        // A missing count reads as 0, so the first call stores and returns 1, and a stored 3
        // becomes 4. apply writes in the background, but the returned value is already the new
        // count.
        int lc = sp.getInt("lc", 0) + 1;

        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("lc", lc);
        ed.apply();
        return lc;
    }

    public static int getLaunchCount() {
        return application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE)
                                   .getInt("lc", 0);
    }

    public static long getLastActiveTime() {
        // Returns -1 until recordActiveTime has stored a time.
        return application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE)
                                   .getLong("lastATime", -1);
    }

    public static void recordActiveTime() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("lastATime", System.currentTimeMillis());
        ed.apply();
    }

    public static long getLastPauseTime() {
        // Returns -1 until recordPauseTime has stored a time.
        return application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE)
                                   .getLong("lastPauseTime", -1);
    }

    public static void recordPauseTime() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("lastPauseTime", System.currentTimeMillis());
        ed.apply();
    }

    public static String getFirstLaunchTime() {
        SharedPreferences sp = application.getSharedPreferences("callalinData.db", Context.MODE_PRIVATE);
        String ft = sp.getString("ft", "");

        // Only the first call finds no value. It formats the current time as yyyy-MM-dd HH:mm:ss
        // and stores it, and later calls return that stored string.
        if (StringUtils.isEmpty(ft)) {
            ft = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("ft", ft);
            ed.apply();
        }

        return ft;
    }

	/**
	 * 设置是否处于调试状态, debug模式默认为true
	 * @param isDebug
     */
	static void setDebug(boolean isDebug) {
		debug = isDebug;
	}
	
	/**
	 * 当前是否是调试状态
     */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * 获取当前应用包名.
	 * @return 应用包名
	 */
	public static String getPackageName() {
		Context app = getApplication();
		// Null before init, since init is what stores the Application.
		return app != null ? app.getPackageName() : null;
	}
	
	/**
	 * 获取当前应用Application对象
	 * @return 应用Application对象
	 */
	public static Application getApplication() {
		return application;
	}

    /**
     * 获取StatCache
     * @return SessionTracker
     */
    public static SessionTracker getStatCache() {
        return statCache;
    }

    /**
     * 获取用户选择城市提供者
     * @return CityProvider
     */
    public static CityProvider getCityProvider() {
        return cityProvider;
    }

    @Deprecated
    public static boolean isDebugBuild() {
        return isDebug();
    }

    private static boolean checkBuildType(Context context) {
        // Debug only when the build_type string resource equals "debug" exactly; "release" or any
        // other value gives false.
        return context.getResources().getString(R.string.build_type).equals("debug");
    }

}
