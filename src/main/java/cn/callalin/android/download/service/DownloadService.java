/*
 * Runs download tasks through a DownloadQueueManager and relays its messages to bound clients over
 * Messenger. Start intents are turned into queue operations by handleIntent, which first creates
 * the queue manager lazily. The same Handler is given to the queue manager, so its messages with
 * what 3, 4 or 5 are copied and fanned out to every registered client. Clients bind through
 * onBind, then register or unregister by sending what 1 or 2 with their own Messenger as replyTo.
 */
package cn.callalin.android.download.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Service that runs the download tasks.
 * 
 * Tasks are controlled through start intents; clients register by
 * sending a message to this service to receive status and progress updates.
 */
public class DownloadService extends Service {
    /**
     * Registered client Messengers; read and changed only from the handler, and pruned when a send
     * to one fails.
     */
    ArrayList<Messenger> clients = new ArrayList<Messenger>();
    private Handler handler = new IncomingHandler(this);
    final Messenger messenger = new Messenger(handler);
    private DownloadQueueManager queueManager;

    /**
     * Static with a weak reference so queued messages do not keep the service alive; once the
     * service is collected, incoming messages are dropped.
     */
    static class IncomingHandler extends Handler {

        WeakReference<DownloadService> serviceRef;

        public IncomingHandler(DownloadService service) {
            serviceRef = new WeakReference<DownloadService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadService service = serviceRef.get();

            if (service != null) {
                switch (msg.what) {
                case 1:
                    // Duplicates are not checked, so a client registering twice receives each
                    // message twice, and one unregister removes only one copy.
                    service.clients.add(msg.replyTo);
                    break;
                case 2:
                    service.clients.remove(msg.replyTo);
                    break;
                case 3:
                case 4:
                case 5: {
                    Log.i("DownloadManager", "DownloadService received msg from QueueManager: "
                            + System.currentTimeMillis());
                    // Copies the message because the original is recycled once handleMessage
                    // returns, while the copy is sent onward.
                    Message clientMessage = Message.obtain(msg);
                    service.broadcastMessage(clientMessage);
                    break;
                }
                default:
                    super.handleMessage(msg);
                }
            }
        }
    }

    private void broadcastMessage(Message msg) {
        Log.i("DownloadManager", "DownloadService sendMessage msg :" + msg.getData()
                + " " + System.currentTimeMillis());
        // Walks backwards so removing a failed client at index i leaves the indices still to be
        // visited unchanged; each client gets its own copy, since a sent Message belongs to the
        // receiving queue.
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Messenger messenger = clients.get(i);
                messenger.send(Message.obtain(msg));
            } catch (RemoteException e) {
                Log.i("DownloadManager", "DownloadService sendMessage msg error index:"
                        + i + " msg:" + msg.getData() + " " + System.currentTimeMillis());
                clients.remove(i);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("DownloadManager", "DownloadService onCreate");
    }

    @Override
    public void onDestroy() {
        Log.i("DownloadManager", "DownloadService onDestroy");
        if (queueManager != null) {
            // Stops workers first, then drops pending messages and the handler reference; the
            // queue manager is cleared so a new one would be built on the next start.
            queueManager.stopAllWorkers();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        queueManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system restart the service after it is killed and call
        // onStartCommand with a null intent; handleIntent then only recreates the queue manager.
        return START_STICKY;
    }

    void ensureQueueManager() {
        if (queueManager == null) {
            Log.i("DownloadManager", "DownloadService createQueueManagerIfNeeded");
            // Read data from shared preferences to initialize the QueueManager.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int threadCount = prefs
                    .getInt("PREFS_THREAD_COUNT", 3);
            // Any stored value outside 1 to 3 falls back to 3: 0 or 5 become 3, while 2 is kept.
            if (threadCount <= 0 || threadCount > 3) {
                threadCount = 3;
            }
            queueManager = new DownloadQueueManager(this, threadCount, handler);
        }
    }

    void handleIntent(Intent intent) {
        ensureQueueManager();
        if (intent != null) {
            Log.i("DownloadManager", "DownloadService handleIntent intent:." + intent);
            String action = intent.getAction();
            if ("ACTION_NETWORK_CHANGE".equals(action)) {
                Log.i("DownloadManager", "DownloadService ACTION_NETWORK_CHANGE is received.");
                queueManager.onNetworkStatusChanged();
            } else {          
                // Every action other than the network change needs a task id. A missing extra
                // yields -1 and the intent is ignored, as is an unknown action that has a valid
                // id.
                long taskID = intent.getLongExtra("PARAM_TASK_ID", -1);
                Log.i("DownloadManager", "DownloadService passed in taskId :" + taskID);
                if (taskID != -1) {
                    if ("ACTION_ENQUEUE".equals(action)) {
                        Log.i("DownloadManager", "DownloadService ACTION_ENQUEUE action");
                        queueManager.addTask(taskID);
                    } else if ("ACTION_PAUSE".equals(action)) {
                        queueManager.pauseTask(taskID);
                    } else if ("ACTION_RESUME".equals(action)) {
                        queueManager.resumeTask(taskID);
                    } else if ("ACTION_REMOVE".equals(action)) {
                        queueManager.cancelTask(taskID);
                    } else if ("ACTION_RESTART".equals(action)) {
                        queueManager.deleteTask(taskID);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to get this Messenger's binder, then send their register message through
        // it.
        return messenger.getBinder();
    }

}
