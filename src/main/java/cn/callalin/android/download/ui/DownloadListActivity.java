/*
 * Lists download tasks in two groups: those still in progress and those that have ended. onCreate
 * starts two asynchronous queries with different status masks. The list adapter is built only
 * after both results have arrived. While the screen is resumed, a service listener updates
 * matching entities in the in-progress list in place and asks the adapter to redraw. The listener
 * is bound in onResume and unbound in onPause.
 */
package cn.callalin.android.download.ui;

import android.os.Bundle;
import android.widget.ListView;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.client.DownloadCallback;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.client.DownloadServiceConnection;
import cn.callalin.android.framework.core.R;

import java.util.List;

public class DownloadListActivity extends BaseStatusBarActivity {

    private ListView listView;
    private DownloadListAdapter adapter;
    /**
     * Both lists stay null until their query callback runs. The adapter holds these same list
     * objects, so edits made by the listener show up after notifyDataSetChanged.
     */
    private List<DownloadEntity> ongoingList;
    private List<DownloadEntity> finishedList;

    /**
     * Each callback edits only entities in ongoingList, matched by task id. Ids that match no
     * entity are ignored, and finishedList is never updated here.
     */
    private DownloadServiceConnection downloadListener = new DownloadServiceConnection() {

        @Override
        public void onProgress(List<DownloadProgress> progressList) {
            super.onProgress(progressList);
            // Updates can arrive before both queries have returned. At that point ongoingList may
            // still be null, so they are dropped until bindAdapter has created the adapter.
            if (adapter == null) {
                return;
            }
            // This is a nested linear scan, costing progress entries times ongoing entities. The
            // break stops at the first entity whose id matches.
            for (DownloadProgress progress : progressList) {
                for (DownloadEntity entity : ongoingList) {
                    if (entity.getId() == progress.taskId) {
                        entity.setDownloadedLength(progress.downloadedLength);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }


        @Override
        public void onStatusChanged(DownloadStatusChange statusChange) {
            super.onStatusChanged(statusChange);
            if (adapter == null) {
                return;
            }
            for (DownloadEntity entity : ongoingList) {
                if (entity.getId() == statusChange.taskId) {
                    entity.setDownloadStatus(statusChange.status);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDownloadComplete(long downloadId) {
            super.onDownloadComplete(downloadId);
            if (adapter == null) {
                return;
            }
            // The completed entity keeps its place in ongoingList. Only its status changes, so the
            // adapter shows it with the completed status text and the "打开" action.
            for (DownloadEntity entity : ongoingList) {
                if (entity.getId() == downloadId) {
                    // 32: 完成
                    entity.setDownloadStatus(32);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dm__download_list_activity);
        listView = (ListView) findViewById(R.id.list);
        // 287: 等待队列、等待重试、等待网路、下载中、用户暂停、系统资源不足
        DownloadManager.getInstance(DownloadListActivity.this).query(
                new DownloadManager.Query().setStatusMask(287), new DownloadCallback<List<DownloadEntity>>() {
                    @Override
                    public void onResult(List<DownloadEntity> entityList) {
                        ongoingList = entityList;
                        bindAdapter();
                    }
                }
        );
        // 224: 完成、下载失败、内部错误
        DownloadManager.getInstance(DownloadListActivity.this).query(
                new DownloadManager.Query().setStatusMask(224), new DownloadCallback<List<DownloadEntity>>() {
                    @Override
                    public void onResult(List<DownloadEntity> entityList) {
                        finishedList = entityList;
                        bindAdapter();
                    }
                }
        );
    }

    private void bindAdapter() {
        // This guard makes binding wait for both query results.
        if (ongoingList == null || finishedList == null) {
            return;
        }
        adapter = new DownloadListAdapter(DownloadListActivity.this, ongoingList, finishedList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This pairs with unbindService in onPause, so the listener is registered with the manager
        // only while the activity is resumed.
        DownloadManager.getInstance(DownloadListActivity.this).bindService(downloadListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DownloadManager.getInstance(DownloadListActivity.this).unbindService(downloadListener);
    }

    @Override
    public String getStatName() {
        return null;
    }
}
