package cn.callalin.android.share.refactor.dialog;

import android.support.v4.app.FragmentActivity;

import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.execute.ShareExecutor;

/**
 * Shows a share picker for params; the listener receives the fetch and share results.
 */
public interface ShareDialogLauncher {

    /**
     * 启动分享时的dialog
     *
     * @param activity
     * @param params
     * @param listener
     */
    void showDialog(FragmentActivity activity, ShareManager.Params params, ShareExecutor.ShareResultListener listener);

}
