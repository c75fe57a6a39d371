/*
 * A dialog with one view per share channel plus a cancel button. showDialog shows the fragment and
 * stores the params and listener. When the view is created, the views are bound, wired to onClick
 * and enabled. A channel click writes the channel into params, shows a loading dialog, dismisses
 * this fragment and asks the executor to fetch share data. On success the listener is told and the
 * platform share runs through shareWithListener; on failure only the listener is told.
 */
package cn.callalin.android.share.refactor.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareManager.Params;
import cn.callalin.android.share.refactor.execute.ShareExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认分享方式对应的dialog
 *
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener, ShareDialogLauncher {

    /**
     * Set only by showDialog and not saved in the instance state, so it is null after the system
     * recreates the fragment.
     */
    private ShareManager.Params params = null;
    private ShareExecutor.ShareResultListener callback = null;
    /**
     * Each channel listed here has its view disabled by updateButtonStates. The list starts empty.
     */
    private List<ShareChannel> channels = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.share__weibo_share_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the views must be bound before listeners and enabled states are applied,
        // or those calls hit null fields.
        bindViews(view);
        setClickListeners();
        updateButtonStates();
    }

    private LinearLayout weixinMomentView;
    private LinearLayout weixinView;
    private LinearLayout sinaWeiboView;
    private LinearLayout qqWeiboView;
    private LinearLayout qzoneView;
    private LinearLayout qqFriendView;
    private Button cancelButton;

    /**
     * 绑定view
     *
     * @param view
     */
    protected void bindViews(View view) {
        weixinMomentView = (LinearLayout) view.findViewById(R.id.share_weixin_moment);
        weixinView = (LinearLayout) view.findViewById(R.id.share_weixin);
        qqWeiboView = (LinearLayout) view.findViewById(R.id.share_qq_weibo);
        sinaWeiboView = (LinearLayout) view.findViewById(R.id.share_sina_weibo);
        qzoneView = (LinearLayout) view.findViewById(R.id.share_qzone);
        qqFriendView = (LinearLayout) view.findViewById(R.id.share_qq_friend);
        cancelButton = (Button) view.findViewById(R.id.share_cancel);
    }

    protected void setClickListeners() {
        weixinMomentView.setOnClickListener(this);
        weixinView.setOnClickListener(this);
        qqWeiboView.setOnClickListener(this);
        sinaWeiboView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        qqFriendView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        ShareChannel channel = null;
        final ShareExecutor executor = ShareManager.getInstance().getShareEngine();
        // Views are matched by identity. qqWeiboView has no channel mapping, so a click on it
        // leaves channel null and does nothing. Cancel only dismisses.
        if (view == weixinMomentView) {
            channel = ShareChannel.WEIXIN_MOMENT;
        } else if (view == weixinView) {
            channel = ShareChannel.WEIXIN;
        } else if (view == sinaWeiboView) {
            channel = ShareChannel.SINA;
        } else if (view == qzoneView) {
            channel = ShareChannel.QQ_ZONE;
        } else if (view == qqFriendView) {
            channel = ShareChannel.QQ;
        } else if (view == cancelButton) {
            this.dismiss();
        }

        if (channel != null && params == null) {
            // Recreated by the system without showDialog, so there is nothing to share.
            this.dismiss();
        } else if (channel != null) {
            params.setShareChannel(channel);
            // The loading dialog is built on the activity, not inside this fragment's dialog, so
            // it stays up after dismiss. It is closed by hideLoading in either result branch.
            showLoading();
            this.dismiss();
            executor.shareWithCallback(params, new ShareExecutor.ShareCallback() {

                @Override
                public void onSuccess(Params params) {
                    // The listener first receives params already filled from the fetched share
                    // data. The platform share then runs with the same listener, which may be
                    // null; DefaultShareExecutor checks it before each use.
                    if (callback != null) {
                        callback.onSuccess(params);
                    }
                    hideLoading();
                    executor.shareWithListener(params, callback);
                }

                @Override
                public void onFailure(Params params, Throwable error) {
                    if (callback != null) {
                        callback.onFailure(params, error);
                    }
                    hideLoading();
                }
            });
        }
    }

    private void updateButtonStates() {
        // Every view is enabled first, then each channel in channels disables its view. For
        // example, channels [QQ, SINA] disables qqFriendView and sinaWeiboView and leaves
        // weixinView, weixinMomentView and qzoneView enabled.
        qqFriendView.setEnabled(true);
        qzoneView.setEnabled(true);
        sinaWeiboView.setEnabled(true);

        weixinView.setEnabled(true);
        weixinMomentView.setEnabled(true);
        for (ShareChannel channel : channels) {
            switch (channel) {
                case QQ:
                    qqFriendView.setEnabled(false);
                    break;
                case QQ_ZONE:
                    qzoneView.setEnabled(false);
                    break;
                case SINA:
                    sinaWeiboView.setEnabled(false);
                    break;
                case WEIXIN:
                    weixinView.setEnabled(false);
                    break;
                case WEIXIN_MOMENT:
                    weixinMomentView.setEnabled(false);
                    break;
            }
        }
    }

    private LoadingDialog loadingDialog;

    protected void showLoading() {
        // Created lazily once and reused on later clicks. isShowing prevents the same dialog from
        // being shown twice.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setIndeterminate(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(getString(R.string.share_manager_loading_text));
            // The back key can cancel it, but touches outside cannot.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showDialog(FragmentActivity activity, ShareManager.Params params, ShareExecutor.ShareResultListener listener) {
        // show commits the fragment through the activity's support FragmentManager under the tag
        // "shareDialog". The listener and params are assigned in this same call, so they are set
        // before any click on the dialog can be handled.
        show(activity.getSupportFragmentManager(), "shareDialog");
        setStyle(STYLE_NO_TITLE, R.style.core__base_fullScreen_transparent);
        this.callback = listener;
        this.params = params;
    }
}
