/*
 * Fetches messages from the message server and hands them to MessageManager, keeping the cursor
 * and host in preferences under api_manager. The singleton resolves the host in its constructor: a
 * cached host is used at once; otherwise a task asks the master server, and a latch makes
 * createMessageApi wait for that lookup. fetchMessages reads the cursor, calls MessageApi, adopts
 * the server's sleep time and cursor, and notifies listeners in its finally block. API errors may
 * switch the host or report activity. scheduleSync wraps fetchMessages for one-off or repeating
 * runs.
 */
package cn.callalin.android.message.api;

import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.message.MessageManager;
import cn.callalin.android.message.api.data.MessageRootData;
import cn.callalin.android.message.api.data.SlaveInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 消息获取管理器。
 * 从接口中获取消息，并交给 MessageManager 保存。
 */
public class MessageSyncManager {

    private static MessageSyncManager instance = new MessageSyncManager();

    private String apiHost;
    private AtomicBoolean fetching;
    /**
     * Set only while the first host lookup runs; that task counts it down and clears it in its
     * finally block, whether or not the lookup succeeded.
     */
    private CountDownLatch hostLatch;
    private volatile long lastFetchTime;
    /**
     * Poll interval in seconds; it starts at 30 and is then taken from each response, with a floor
     * of 10.
     */
    private volatile int sleepSeconds = 30;
    /**
     * Held as weak references, so a listener can be collected without unregistering; cleared
     * entries are skipped when notifying.
     */
    private List<WeakReference<SyncListener>> listeners = new LinkedList<WeakReference<SyncListener>>();
    private Handler handler = new Handler(Looper.getMainLooper());

    private MessageSyncManager() {
        initHost();
        fetching = new AtomicBoolean(false);
    }

    public static MessageSyncManager getInstance() {
        return instance;
    }

    public void sync() {
        scheduleSync(false);
    }

    /**
     * With schedule false this fetches once. With schedule true it returns early, posting no
     * further run, when the last successful fetch is newer than sleepSeconds. Otherwise it fetches
     * and then posts the next scheduled run sleepSeconds later on the main-thread handler, which
     * hands the work back to AppConfig.runTask. Example: with sleepSeconds 30 and a fetch 12
     * seconds ago, the run ends and the chain stops.
     */
    private void scheduleSync(final boolean schedule) {
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                if (schedule) {
                    if ((current - lastFetchTime) < sleepSeconds * 1000L) {
                        LogUtils.debug("Mercury", "本来是要取的,但是最近" + sleepSeconds + "秒已经取过了,这次算了吧");
                        return;
                    }
                }
                LogUtils.debug("Mercury", "");
                try {
                    fetchMessages();
                } catch (InternalException e) {
                    LogUtils.error("Mercury", e);
                } catch (HttpException e) {
                    LogUtils.error("Mercury", e);
                    // The finally block still runs after this return, so an HTTP failure still
                    // posts the next scheduled run.
                    return;
                } finally {
                    if (schedule) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleSync(true);
                            }
                        }, sleepSeconds * 1000L);
                    }
                }
            }
        });
    }

    /**
     * Does nothing but notify listeners when no host is known. lastFetchTime changes only after a
     * successful receive. An ApiException goes to handleApiError, and an interruption while
     * waiting for the host is logged. InternalException and HttpException reach the caller after
     * listeners have been notified in finally.
     */
    public void fetchMessages() throws InternalException, HttpException {
        try {
            MessageApi messageApi = createMessageApi();
            AuthUser authUser = AccountManager.getInstance().getCurrentUser();
            String callalinId = authUser == null ? null : authUser.getCallalinId();
            if (messageApi != null) {
                MessageRootData root = messageApi.receiveMessages(loadCursor());
                lastFetchTime = System.currentTimeMillis();
                // Example: a response with sleep time 5 gives sleepSeconds 10, so the next
                // scheduled run waits 10000 ms.
                sleepSeconds = root.getSleepTime();
                if (sleepSeconds < 10) {
                    sleepSeconds = 10;
                }
                // The cursor is saved before the messages are stored, and the next receive sends
                // it back.
                saveCursor(root.getCursor());
                MessageManager.getInstance().saveMessages(root, callalinId);
            }
        } catch (ApiException e) {
            LogUtils.error("Mercury", e);
            handleApiError(e);
        } catch (InterruptedException e) {
            LogUtils.error("Mercury", e);
        } finally {
            for (WeakReference<SyncListener> listenerWeakReference : listeners) {
                SyncListener listener = listenerWeakReference.get();
                if (listener != null) {
                    listener.onSynced();
                }
            }
        }
    }

    /**
     * Code 302 with a host in the response data switches to that host and caches it; 302 without
     * one asks the master server instead. Code 404 reports the user's push tags to the current
     * host. Other codes, or a missing response, do nothing here. Any exception raised while
     * handling is logged.
     */
    private void handleApiError(ApiException e) {
        try {
            int errCode = e.getErrorCode();
            ApiResponse apiResponse = e.getApiResponse();
            if (apiResponse != null) {
                switch (errCode) {
                    case 302:
                        String host = apiResponse.getData().getString("host");
                        if (StringUtils.isNotEmpty(host)) {
                            apiHost = host;
                            saveHost(apiHost);
                        } else {
                            fetchHostFromMaster();
                        }
                        break;

                    case 404:
                        MessageApi messageApi = createMessageApi();
                        messageApi.reportActive();
                        break;
                }
            }
        } catch (Exception ex) {
            LogUtils.error("Mercury", ex);
        }
    }

    /**
     * Runs from the constructor, so a host cached in preferences wins. Only when that is empty is
     * the latch created, before the lookup task starts, so createMessageApi can see it.
     */
    private void initHost() {
        String host = loadCachedHost();
        if (StringUtils.isNotEmpty(host)) {
            this.apiHost = host;
        } else {
            hostLatch = new CountDownLatch(1);
            AppConfig.runTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetchHostFromMaster();
                    } catch (Exception e) {
                        LogUtils.error("Mercury", e);
                    } finally {
                        if (hostLatch != null) {
                            hostLatch.countDown();
                            hostLatch = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the master server which host to use; an empty answer leaves apiHost as it was. After
     * adopting a new host it reports activity to it and logs any failure there.
     */
    private void fetchHostFromMaster() throws InternalException {
        SlaveInfo slaveInfo = new SlaveHostApi().getSlaveInfo();
        String host = slaveInfo.getHost();
        if (StringUtils.isNotEmpty(host)) {
            this.apiHost = host;
            saveHost(host);
            try {
                MessageApi messageApi = createMessageApi();
                messageApi.reportActive();
            } catch (Exception e) {
                LogUtils.error("Mercury", e);
            }
        }
    }

    /**
     * Blocks on the latch only while no host is known and the first lookup is still running.
     * Returns null if there is still no host afterwards, which fetchMessages checks before use.
     */
    private MessageApi createMessageApi() throws InterruptedException {
        if (StringUtils.isEmpty(apiHost) && hostLatch != null) {
            StatUtils.logEvent("core", "");
            hostLatch.await();
        }
        MessageApi messageApi = null;
        if (StringUtils.isNotEmpty(apiHost)) {
            StatUtils.logEvent("core", "");
            messageApi = new MessageApi(apiHost);
        } else {
            StatUtils.logEvent("core", "");
        }
        return messageApi;
    }

    private String loadCachedHost() {
        return PreferenceUtils.getString("api_manager", "apiHost", "");
    }

    private void saveHost(String apiHost) {
        PreferenceUtils.putString("api_manager", "apiHost", apiHost);
    }

    private String loadCursor() {
        return PreferenceUtils.getString("api_manager", "cursor", "");
    }

    private void saveCursor(String cursor) {
        PreferenceUtils.putString("api_manager", "cursor", cursor);
    }

}
