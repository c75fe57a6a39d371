/*
 * Binds a client to DownloadService over Messenger IPC: on connect it sends message 1 carrying its
 * reply Messenger to register, and unregister sends message 2 the same way. The service's replies
 * arrive in ReplyHandler, which unpacks messages 3, 4 and 5 into the overridable onProgress,
 * onStatusChanged, onDownloadComplete and onRemoved hooks. bound records whether registration was
 * sent, so unregister does nothing after a failed send or a disconnect.
 */
package cn.callalin.android.download.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;

import java.util.ArrayList;
import java.util.List;

public class DownloadServiceConnection implements ServiceConnection {

    private Messenger serviceMessenger;

    /**
     * The handler is built when the connection is constructed, so it uses that thread's Looper,
     * and all hooks run on that thread.
     */
    private Messenger replyMessenger = new Messenger(new ReplyHandler());

    private boolean bound;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        try {
            // register this client with the service
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
            // Set only after the register message is sent successfully.
            bound = true;
        } catch (RemoteException e) {
            bound = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing both fields makes a later unregister a no-op.
        bound = false;
        serviceMessenger = null;
    }

    protected void unregister() {
        if (bound && serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException rae) {
                bound = false;
            }
        }
    }

    public void onProgress(List<DownloadProgress> progressList) {
        // to be overriden
    }

    public void onStatusChanged(DownloadStatusChange change) {
        // to be overriden
    }

    public void onDownloadComplete(long taskId) {
        // to be overriden
    }

    public void onRemoved(long taskId) {
        // to be overriden
    }

    class ReplyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    Bundle data = msg.getData();
                    // The class loader lets the Bundle unmarshal DownloadProgress objects sent
                    // from the service.
                    data.setClassLoader(DownloadProgress.class.getClassLoader());
                    ArrayList<DownloadProgress> progressList = data
                            .getParcelableArrayList("MSG_DATA_PROGRESS");
                    if (progressList != null) {
                        onProgress(progressList);
                    }
                    break;
                }
                case 4: {
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(DownloadStatusChange.class.getClassLoader());
                    DownloadStatusChange statusChange = bundle
                            .getParcelable("MSG_DATA_STATUS_CHANGE");
                    if (statusChange != null) {
                        onStatusChanged(statusChange);
                        // Status 32 fires onDownloadComplete in addition to, and after,
                        // onStatusChanged.
                        if (statusChange.status == 32) {
                            onDownloadComplete(statusChange.taskId);
                        }
                    }
                    break;
                }
                case 5: {
                    // getLong returns 0 when the key is missing, so a missing or non-positive id
                    // is ignored.
                    long id = msg.getData().getLong("MSG_DATA_REMOVED");
                    if (id > 0) {
                        onRemoved(id);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
