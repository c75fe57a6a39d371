/*
 * Builds a dialog anchored to the bottom of the screen from string settings: a comma list of
 * channel names, a comma list of actions ("share", "copy", "refresh"), and the share content (url,
 * description JSON, type). build() parses the settings into a channel list and an action list. It
 * then wires a click handler for each requested section, hides the other sections, and pins the
 * window to the bottom at full screen width. Tapping a channel maps it to the share module's
 * channel enum, fills ShareManager.Params and passes them to the share engine with a listener from
 * createShareCallback. That listener shows toasts and reports the result to both web share
 * handlers. Copy and refresh go to the caller's ShareActionListener, and every button dismisses
 * the dialog.
 */
package cn.callalin.android.core.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.jsapi.ShareBridgeHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.ShareProtocolHandler;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NumberParser;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.execute.ShareExecutor;
import cn.callalin.android.share.refactor.execute.ShareExecutor.ShareCallback;
import cn.callalin.android.share.refactor.execute.ShareExecutor.ShareListenerAdapter;
import cn.callalin.android.share.refactor.execute.ShareExecutor.ShareResultListener;
import cn.callalin.android.share.refactor.http.response.data.ShareData;
import cn.callalin.android.ui.framework.json.GsonProvider;
import cn.sharesdk.framework.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom dialog that lists share channels, plus optional copy and refresh actions.
 */
public class ShareDialog extends Dialog {

    protected ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The click handlers that build() installs read url, shareType, description and imageShare
     * from this Builder when the tap happens, not when the dialog is built. Setting a field after
     * build() therefore changes what a later tap shares.
     */
    public static class Builder {
        private Context context;
        private ShareActionListener listener;
        private String title;
        private String channels;
        private String url;
        private String description;
        private String actions;
        /**
         * Held as a string and parsed with NumberParser when a channel is tapped; the default is
         * the webpage share type.
         */
        private String shareType = String.valueOf(ShareType.SHARE_WEBPAGE.getType());
        /**
         * When true, the tap always shares as SHARE_IMAGE, whatever shareType holds, and uses the
         * listener path instead of the callback path.
         */
        private boolean imageShare;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setChannels(String channels) {
            this.channels = channels;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setListener(ShareActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setActions(String actions) {
            this.actions = actions;
            return this;
        }

        public Builder setShareType(String shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setImageShare(boolean imageShare) {
            this.imageShare = imageShare;
            return this;
        }

        public ShareDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareDialog dialog = new ShareDialog(context, R.style.core__share_bottom_dialog);
            View view = inflater.inflate(R.layout.core__share_bottom_layout, null);

            final List<ShareChannel> channelList = new ArrayList<>();
            // Names are upper-cased before valueOf, so "qq,weixin_friend" gives QQ and
            // WEIXIN_FRIEND. Names are not trimmed, so " qq" fails valueOf and is only logged and
            // dropped. Duplicate names produce duplicate icons.
            if (StringUtils.isNotEmpty(channels)) {
                String[] div = channels.split(",");
                for (String channel : div) {
                    try {
                        channelList.add(ShareChannel.valueOf(channel.toUpperCase()));
                    } catch (Exception e) {
                        LogUtils.warn("android-core", String.format("无效的分享渠道：%s", channel));
                    }
                }
            } else {
                // A null or empty channel setting shows every ShareChannel value, in declaration
                // order.
                Collections.addAll(channelList, ShareChannel.values());
            }
            // This writes the default into the Builder's own field, so later build() calls on the
            // same Builder also show all three actions.
            if (StringUtils.isEmpty(actions)) {
                actions = "share,refresh,copy";
            }
            List<String> actionList = new ArrayList<>();
            // Empty segments such as the middle of "share,,copy" are skipped, and kept entries are
            // trimmed, so "share, copy" still matches "copy" below. The match is exact and
            // case-sensitive.
            for (String action : actions.split(",")) {
                if (StringUtils.isNotEmpty(action)) {
                    actionList.add(action.trim());
                }
            }

            ShareChannelAdapter adapter = new ShareChannelAdapter(context, channelList);
            if (actionList.contains("share")) {
                LinearLayoutHScrollListView listView = (LinearLayoutHScrollListView) view.findViewById(R.id.lv_share_channel);
                listView.setOnItemClickListener(new LinearLayoutHScrollListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearLayoutHScrollListView parent, View view, int position, Object item) {
                        // A click is tracked only when a url is set; sharing goes ahead either
                        // way.
                        if (StringUtils.isNotEmpty(url)) {
                            TrackingHelper.logShareClick(url);
                        }
                        final ShareChannel channel = (ShareChannel) item;
                        ShareExecutor executor = ShareManager.getInstance().getShareEngine();

                        ShareType type = ShareType.parseType(NumberParser.toInt(shareType));
                        final ShareManager.Params params = new ShareManager.Params(url);
                        params.setExtraJson(description);
                        params.setShareType(type);

                        // Maps the dialog's channel enum to the share module's enum. A dialog
                        // channel without a case here leaves shareChannel null, and the
                        // getChannelString calls below dereference it.
                        cn.callalin.android.share.refactor.ShareChannel shareChannel = null;
                        switch (channel) {
                            case QQ:
                                shareChannel = cn.callalin.android.share.refactor.ShareChannel.QQ;
                                break;
                            case Q_ZONE:
                                shareChannel = cn.callalin.android.share.refactor.ShareChannel.QQ_ZONE;
                                break;
                            case SINA:
                                shareChannel = cn.callalin.android.share.refactor.ShareChannel.SINA;
                                break;
                            case WEIXIN_FRIEND:
                                shareChannel = cn.callalin.android.share.refactor.ShareChannel.WEIXIN;
                                break;
                            case WEIXIN_MOMENT:
                                shareChannel = cn.callalin.android.share.refactor.ShareChannel.WEIXIN_MOMENT;
                                break;
                        }
                        params.setShareChannel(shareChannel);

                        // The image path calls shareWithListener with no executor and passes the
                        // description, so onStart can take the image URL from it. The other path
                        // calls shareWithCallback with the executor; the same listener then
                        // forwards the params to shareWithListener from onSuccess. The cast
                        // requires the object from createShareCallback to also be a ShareCallback.
                        if (imageShare) {
                            params.setShareType(ShareType.SHARE_IMAGE);
                            executor.shareWithListener(params, createShareCallback(null, shareChannel.getChannelString(), description));
                        } else
                            executor.shareWithCallback(params, (ShareCallback) createShareCallback(executor, shareChannel.getChannelString(), null));


                        // The dialog closes as soon as the share is dispatched; results arrive
                        // later through the listener, which does not refer to the dialog.
                        dialog.dismiss();
                    }
                });
                listView.setAdapter(adapter);
            } else {
                view.findViewById(R.id.lv_share_channel).setVisibility(View.GONE);
            }
            // Without "copy" the whole copy layout is hidden, not just the button; the listener is
            // optional and may be null.
            if (actionList.contains("copy")) {
                view.findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCopy();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                view.findViewById(R.id.copy_layout).setVisibility(View.GONE);
            }
            if (actionList.contains("refresh")) {
                view.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRefresh();
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                view.findViewById(R.id.refresh_layout).setVisibility(View.GONE);
            }

            // Cancel is always wired, whatever actions were requested.
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // The window is set up after the content view is attached: width matches the parent,
            // height wraps the content, and the window is then placed at the bottom with the
            // screen's full pixel width.
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.core__share_bottom_dialog_window_anim);
            dialog.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = FileUtils.getDisplayMetrics().widthPixels;

            return dialog;
        }
    }

    /**
     * One listener object serves both share phases. A non-null executor turns onSuccess into a
     * second dispatch through shareWithListener with this same object, so its platform callbacks
     * fire for that share. A non-null description is parsed in onStart as ShareData JSON to supply
     * the image URL.
     */
    private static ShareResultListener createShareCallback(final ShareExecutor executor, final String channel, final String description) {
        return new ShareListenerAdapter() {
            @Override
            public void onStart(ShareManager.Params params) {
                if (StringUtils.isNotEmpty(description)) {
                    ShareData data = GsonProvider.getGson().fromJson(description, ShareData.class);
                    // fromJson can return null, for example on a JSON null literal; then the image
                    // URL is left unchanged.
                    if (data != null)
                        params.setImageUrl(data.getImageUrl());
                }
            }

            @Override
            public void onSuccess(ShareManager.Params params) {
                if (executor != null)
                    executor.shareWithListener(params, this);
            }

            @Override
            public void onFailure(ShareManager.Params params, Throwable e) {
                // Network errors get a fixed "network error, try again later" toast; any other
                // failure shows the exception's own message.
                if (e instanceof HttpException) {
                    DialogUtils.showToast("网络异常,请稍后再试!");
                } else {
                    DialogUtils.showToast(e.getMessage());
                }
                e.printStackTrace();
            }

            @Override
            public void onShareError(ShareManager.Params params, Throwable e) {
                // Every share error shows the "this platform is not installed" toast, whatever the
                // cause.
                DialogUtils.showToast("该平台未安装");
                e.printStackTrace();
            }

            // Success, cancel and error each notify both web share handlers with the same channel, flag and
            // message.
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                DialogUtils.showToast("分享成功");
                ShareProtocolHandler.invokeShareCallbacks(channel, true, "分享成功");

                ShareBridgeHandler.notifyShareResult(channel, true, "分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                DialogUtils.showToast("分享取消");
                ShareProtocolHandler.invokeShareCallbacks(channel, false, "分享取消");

                ShareBridgeHandler.notifyShareResult(channel, false, "分享取消");
            }

            @Override
            public void onError(Platform platform, int action, Throwable e) {
                DialogUtils.showToast("分享失败");
                ShareProtocolHandler.invokeShareCallbacks(channel, false, "分享失败");

                ShareBridgeHandler.notifyShareResult(channel, false, "分享失败");
                LogUtils.error("e", e);
            }
        };
    }

    /**
     * Callbacks for the copy and refresh buttons; each runs before the dialog is dismissed.
     */
    public interface ShareActionListener {
        void onCopy();

        void onRefresh();
    }

}
