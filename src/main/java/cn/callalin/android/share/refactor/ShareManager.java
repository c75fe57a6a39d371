/*
 * Entry point for sharing: a singleton holding a replaceable ShareExecutor. share and shareWithUi
 * hand Params to a dialog launcher, which is shown on the activity that AppConfig returns.
 * shareWithProgress skips the panel and shows only a loading dialog while it runs two executor
 * steps: shareWithCallback to prepare, then shareWithListener to share. init must run once to
 * initialise ShareSDK, and Params carries the share data and can be written to a parcel.
 */
package cn.callalin.android.share.refactor;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.share.refactor.dialog.LoadingDialog;
import cn.callalin.android.share.refactor.dialog.ShareDialogFragment;
import cn.callalin.android.share.refactor.dialog.ShareDialogLauncher;
import cn.callalin.android.share.refactor.execute.DefaultShareExecutor;
import cn.callalin.android.share.refactor.execute.ShareExecutor;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享逻辑的入口。
 */
public class ShareManager {

    /**
     * Set only by init and exposed through isReady; the share methods here do not check it.
     */
    private boolean ready;
    private ShareExecutor shareEngine = null;

    private ShareManager() {
        // The default executor receives this manager.
        setShareEngine(new DefaultShareExecutor(this));
    }

    public static ShareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final ShareManager INSTANCE = new ShareManager();
    }

    /**
     * 分享的默认实现，使用ShareDialogFragment显示分享面板。
     *
     * @param params 分享所需的参数，比如标题，内容等等
     * @param listener 分享结果回调接口
     */
    public void share(@NonNull Params params, @Nullable ShareExecutor.ShareResultListener listener) {
        // A new ShareDialogFragment is created for every call.
        shareWithUi(new ShareDialogFragment(), params, listener);
    }

    /**
     * 通过指定的分享对话框启动器显示分享界面，params为null时不做处理。
     *
     * @param launcher 分享对话框启动器，可以根据自己的需要扩展出ShareDialogFragment以外的其他分享效果
     * @param params 分享所需的参数
     * @param listener 分享结果回调接口
     */
    public void shareWithUi(@NonNull ShareDialogLauncher launcher, @NonNull Params params, @Nullable ShareExecutor.ShareResultListener listener) {
        if (params != null) {
            // A null params is ignored silently. The current activity must be a FragmentActivity,
            // or the cast throws ClassCastException.
            launcher.showDialog((FragmentActivity)AppConfig.getActivity(), params, listener);
        }
    }

    /**
     * 不显示分享面板，直接按Params中的shareChannel分享，准备期间只显示一个进度等待对话框。
     *
     * @param params 分享所需的参数，必须设置shareChannel
     * @param listener 分享结果回调接口
     */
    public void shareWithProgress(@NonNull Params params, @Nullable final ShareExecutor.ShareResultListener listener) {
        if (params != null) {
            if (params.getShareChannel() == null) {
                // Thrown before any dialog is shown, so nothing is left on screen.
                throw new IllegalParamsException("shareChannel不能为Null," +
                        "由于是单独的分享逻辑," +
                        "不存在对话框界面," +
                        "因此请单独自己设置Params中的shareChannel");
            }

            // Shown before preparation starts and dismissed in both callbacks. The user can cancel
            // it with the back key, but cancelling does not stop the share, and the callbacks
            // still run.
            final ProgressDialog progressDialog = createProgressDialog();
            shareEngine.shareWithCallback(params, new ShareExecutor.ShareCallback() {

                @Override
                public void onSuccess(Params params) {
                    // The listener goes to the second step, which reports the final result itself.
                    shareEngine.shareWithListener(params, listener);
                    dismissProgressDialog(progressDialog);
                }

                @Override
                public void onFailure(Params params, Throwable e) {
                    // The listener hears the failure, as it does from the share panel.
                    if (listener != null) {
                        listener.onFailure(params, e);
                    }
                    dismissProgressDialog(progressDialog);
                }
            });
        }
    }

    private ProgressDialog createProgressDialog() {
        // Built on the current activity from AppConfig, not on an application context.
        ProgressDialog progressDialog = new LoadingDialog(AppConfig.getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(StringUtils.getStringResource(R.string.share_manager_loading_text));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }

    private void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public ShareExecutor getShareEngine() {
        return shareEngine;
    }

    /**
     * 设置分享引擎，分享引擎处理具体的分享逻辑。传入null时保留原引擎。
     *
     * @param shareEngine 分享引擎
     */
    public void setShareEngine(@NonNull ShareExecutor shareEngine) {
        // Null is ignored, so shareEngine keeps its default from the constructor onward.
        if (shareEngine != null) {
            this.shareEngine = shareEngine;
        }
    }

    /**
     * 在主进程的 Application.onCreate 中调用一次：初始化 ShareSDK，之后才能分享。
     */
    public synchronized void init(@NonNull Context context) {
        // The synchronized check-and-set makes repeated calls harmless, and passing the
        // application context avoids holding on to an activity.
        if (!ready) {
            ShareSDK.initSDK(context.getApplicationContext());
            ready = true;
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * 分享的参数.
     */
    public static class Params implements Parcelable {

        /**
         * Params(String) falls back to this same value for an empty key.
         */
        private String key = "default"; // 自定义key, 用来区分分享逻辑
        private String title;
        private String content;
        private String imageUrl;
        private String targetUrl;
        private String extra;
        /**
         * Neither bitmap has a setter here or is written to the parcel, so both come back null
         * after parceling.
         */
        private Bitmap image;
        private Bitmap thumbnail;
        private ShareChannel shareChannel;
        private ShareType shareType = ShareType.SHARE_WEBPAGE;
        /**
         * Defaults to an empty JSON object; setExtraJson ignores empty input, so the setter never
         * clears it.
         */
        private String extraJson = "{}";

        public Params() {
        }

        protected Params(Parcel in) {
            key = in.readString();
            title = in.readString();
            content = in.readString();
            imageUrl = in.readString();
            targetUrl = in.readString();
            extra = in.readString();
            int tmpShareChannel = in.readInt();
            // Enum fields travel as ordinals, with -1 standing for null, and the read order must
            // match writeToParcel field for field.
            this.shareChannel = tmpShareChannel == -1 ? null : ShareChannel.values()[tmpShareChannel];
            int tmpShareType = in.readInt();
            this.shareType = tmpShareType == -1 ? null : ShareType.values()[tmpShareType];
            extraJson = in.readString();
        }

        public Params(@Nullable String key) {
            this.key = key;
            // A key that StringUtils.isEmpty reports as empty falls back to "default".
            if (StringUtils.isEmpty(this.key)) {
                this.key = "default";
            }
        }

        public void setTitle(@Nullable String title) {
            this.title = title;
        }

        public void setContent(@Nullable String content) {
            this.content = content;
        }

        public void setImageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTargetUrl(@Nullable String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public void setExtra(@Nullable String extra) {
            this.extra = extra;
        }

        public void setShareChannel(@NonNull ShareChannel shareChannel) {
            this.shareChannel = shareChannel;
        }

        public void setShareType(@NonNull ShareType shareType) {
            this.shareType = shareType;
        }

        public void setExtraJson(@NonNull String extraJson) {
            if (!StringUtils.isEmpty(extraJson)) {
                this.extraJson = extraJson;
            }
        }

        @Deprecated
        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public Bitmap getImage() {
            return image;
        }

        public String getExtraJson() {
            return extraJson;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public String getExtra() {
            return extra;
        }

        public ShareChannel getShareChannel() {
            return shareChannel;
        }

        public ShareType getShareType() {
            return shareType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order here must stay in step with Params(Parcel); the bitmaps are not
            // written.
            out.writeString(key);
            out.writeString(title);
            out.writeString(content);
            out.writeString(imageUrl);
            out.writeString(targetUrl);
            out.writeString(extra);
            // Writes -1 for null; the reader decodes it back to null.
            out.writeInt(shareChannel == null ? -1 : shareChannel.ordinal());
            out.writeInt(shareType == null ? -1 : shareType.ordinal());
            out.writeString(extraJson);
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

    }
}
