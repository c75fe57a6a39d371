/*
 * The default ShareExecutor, built on ShareSDK. shareWithCallback sends a GetShareRequest for the
 * channel and place key, fills every empty field of params from the returned ShareData, and
 * reports the outcome to a ShareCallback. shareWithListener validates params, picks the ShareSDK
 * platform for the channel and copies params into Platform.ShareParams through a per-channel
 * shareTo method. It also hands the listener to the platform so completion, cancel and error
 * events reach the caller. applyImage, shared by all shareTo methods, decides which image source
 * ShareSDK receives.
 */
package cn.callalin.android.share.refactor.execute;

import android.text.TextUtils;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareManager.Params;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.check.ShareValidator;
import cn.callalin.android.share.refactor.exceptions.IllegalParamsException;
import cn.callalin.android.share.refactor.exceptions.UnInstallSpecifiedPackageException;
import cn.callalin.android.share.refactor.http.GetShareRequest;
import cn.callalin.android.share.refactor.http.response.data.ShareData;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 执行默认的分享方法
 *
 */
public class DefaultShareExecutor implements ShareExecutor {

    private final ShareManager shareManager;

    public DefaultShareExecutor(ShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    public void shareWithCallback(final Params params, final ShareCallback callback) {
        final GetShareRequest request = new GetShareRequest();
        // Requires params.getShareChannel() to be set. A null channel throws here, on the caller's
        // thread, before any task starts.
        request.setChannel(params.getShareChannel().getChannelString())
                .setPlaceKey(params.getKey())
                .setShareData(params.getExtraJson());

        // The request is executed inside the task handed to AppConfig.runTask. The outcome is
        // delivered through ToastUtils.post rather than called directly from the task.
        AppConfig.runTask(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception here, including a response whose data is not a ShareData, goes
                    // to onFailure instead of onSuccess.
                    final ShareData data = (ShareData) request.build().getData();
                    applyShareData(params, data);
                    if (callback != null) {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(params);
                            }
                        });
                    }
                } catch (final Exception error) {
                    if (callback != null) {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(params, error);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fills only fields that are still empty, so caller values win. For example, a caller-set
     * title is kept while an empty content becomes the data's description. Note the pairing: extra
     * takes the data's url, and targetUrl takes its icon URL, which applyImage later uses as an
     * image source.
     */
    public void applyShareData(final Params params, ShareData shareData) {
        if (StringUtils.isEmpty(params.getTitle())) {
            params.setTitle(shareData.getShareWords());
        }
        if (StringUtils.isEmpty(params.getContent())) {
            params.setContent(shareData.getDescription());
        }
        if (StringUtils.isEmpty(params.getExtra())) {
            params.setExtra(shareData.getUrl());
        }
        if (StringUtils.isEmpty(params.getImageUrl())) {
            params.setImageUrl(shareData.getImageUrl());
        }
        if (StringUtils.isEmpty(params.getTargetUrl())) {
            params.setTargetUrl(shareData.getIconUrl());
        }
    }

    @Override
    public void shareWithListener(Params params, final ShareResultListener resultListener) {
        Platform platform = null;
        try {
            // checkInitialized runs before onStart, so a share attempted before init reports an
            // error without any onStart. checkParams runs after onStart.
            ShareValidator.checkInitialized();
            if (resultListener != null) {
                resultListener.onStart(params);
            }
            ShareValidator.checkParams(params);
            // QQ_ZONE, WEIXIN and WEIXIN_MOMENT verify that their app package is installed before
            // sharing. QQ and SINA are shared without that check.
            switch (params.getShareChannel()) {
                case QQ:
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    shareToQq(platform, params, resultListener);
                    break;

                case QQ_ZONE:
                    platform = ShareSDK.getPlatform(QZone.NAME);
                    ShareValidator.ensurePackageInstalled("com.tencent.mobileqq");
                    shareToQzone(platform, params, resultListener);
                    break;

                case SINA:
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    shareToSina(platform, params, resultListener);
                    break;

                case WEIXIN:
                    //检查是否安装微信
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    ShareValidator.ensurePackageInstalled("com.tencent.mm");
                    shareToWechat(platform, params, resultListener);
                    break;

                case WEIXIN_MOMENT:
                    //检查是否安装微信
                    platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    ShareValidator.ensurePackageInstalled("com.tencent.mm");
                    shareToWechatMoments(platform, params, resultListener);
                    break;

                default:
                    throw new IllegalParamsException("未知的ShareChannel");
            }
        } catch (UnInstallSpecifiedPackageException ie) {
            ie.printStackTrace();
            if (resultListener != null) {
                resultListener.onShareError(params, ie);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resultListener != null) {
                resultListener.onError(platform, 888, e);
            }
        }
    }


    /**
     * 分享到Qq好友
     *
     * @param params
     * @param platformActionListener
     */
    protected void shareToQq(Platform platform, Params params, PlatformActionListener platformActionListener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(params.getContent());
        sp.setTitle(params.getTitle());
        sp.setTitleUrl(params.getExtra());
        sp.setShareType(params.getShareType().getType());
        applyImage(params, sp);
        // The listener is set before share so ShareSDK's onComplete, onCancel and onError reach
        // the caller's ShareResultListener, which is also a PlatformActionListener.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * 分享到Qq空间
     *
     * @param params
     * @param platformActionListener
     */
    protected void shareToQzone(Platform platform, Params params, PlatformActionListener platformActionListener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(params.getTitle());
        sp.setTitleUrl(params.getExtra()); // 标题的超链接
        // Qzone receives the app name as the site, and extra as both the title link and the site
        // link.
        sp.setSite(DeviceUtils.getAppName());
        sp.setSiteUrl(params.getExtra());
        sp.setText(params.getContent());
        sp.setShareType((params.getShareType().getType()));
        applyImage(params, sp);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * 分享到微信好友
     *
     * @param params
     * @param platformActionListener
     */
    protected void shareToWechat(Platform platform, Params params, PlatformActionListener platformActionListener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(params.getTitle());
        sp.setText(params.getContent());
        sp.setUrl(params.getExtra());
        sp.setShareType(params.getShareType().getType());
        applyImage(params, sp);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * 分享到新浪微博
     *
     * @param params
     * @param platformActionListener
     */
    protected void shareToSina(Platform platform, Params params, PlatformActionListener platformActionListener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(params.getContent());
        sp.setTitle(params.getTitle());
        // SHARE_WEBPAGE is changed to SHARE_IMAGE on params itself, not only on sp. The caller
        // sees the change afterwards, and applyImage then treats this share as an image share.
        if (params.getShareType() == ShareType.SHARE_WEBPAGE) {
            params.setShareType(ShareType.SHARE_IMAGE);
        }
        sp.setShareType(params.getShareType().getType());
        applyImage(params, sp);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param params
     * @param platformActionListener
     */
    protected void shareToWechatMoments(Platform platform, Params params, PlatformActionListener platformActionListener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(params.getContent());
        sp.setTitle(params.getTitle());
        sp.setUrl(params.getExtra());
        sp.setShareType(params.getShareType().getType());
        applyImage(params, sp);
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }


    private boolean isWebUrl(String imageUrl) {
        // Any string starting with "http", which includes https, counts as a web URL. Other
        // strings are passed to ShareSDK as local file paths.
        return !TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http");
    }


    protected void applyImage(Params params, Platform.ShareParams sp) {
        // With usePreviewImage (SINA or SHARE_IMAGE), a non-empty imageUrl is the only image
        // source used. Otherwise targetUrl, then image data, then thumbnail are considered as
        // well.
        boolean usePreviewImage = params.getShareChannel() == ShareChannel.SINA || params.getShareType() == ShareType.SHARE_IMAGE;
        if (!TextUtils.isEmpty(params.getImageUrl())) {
            if (isWebUrl(params.getImageUrl())) {
                sp.setImageUrl(params.getImageUrl());
            } else {
                sp.setImagePath(params.getImageUrl());
            }
            if (usePreviewImage) {
                return;
            }
        }
        // Here targetUrl is applied after imageUrl, so when both are http URLs setImageUrl is
        // called again with targetUrl. For example, a WEIXIN webpage share ends with targetUrl as
        // the image URL. Bytes from getImage, or failing that getThumbnail, are used only when
        // targetUrl is empty.
        if (!TextUtils.isEmpty(params.getTargetUrl())) {
            if (isWebUrl(params.getTargetUrl())) {
                sp.setImageUrl(params.getTargetUrl());
            } else {
                sp.setImagePath(params.getTargetUrl());
            }
        } else if (params.getImage() != null) {
            sp.setImageData(params.getImage());
        } else if (params.getThumbnail() != null) {
            sp.setImageData(params.getThumbnail());
        }
    }


}
