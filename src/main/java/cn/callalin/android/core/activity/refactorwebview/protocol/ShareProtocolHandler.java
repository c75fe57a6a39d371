/*
 * Handles share bridge calls from a page: /setting stores the share arguments on the session,
 * /open starts a share from those stored arguments, and /on subscribes the session to share
 * results. Because /open reads the session's protocol context, a page supplies its data through
 * /setting before opening a share. Subscriptions live in a static list of weak references shared
 * by all handler instances, and invokeShareCallbacks pushes each result to every live subscriber
 * through its referrer's callback slot, dropping sessions that have been collected. handle always
 * returns null.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.net.Uri;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.protocol.request.ProtocolInfo;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.http.response.data.ShareData;
import cn.callalin.android.ui.framework.json.GsonProvider;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShareProtocolHandler extends BaseProtocolHandler {

    /**
     * Weak references let a closed page's session be garbage collected; its entry is removed the
     * next time results are delivered.
     */
    private static List<WeakReference<WebViewSession>> shareCallbacks = new ArrayList<>();

    public ShareProtocolHandler(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(WebViewSession session) {
        return handlePath(session);
    }

    /**
     * 分享
     */
    private String handlePath(WebViewSession session) {
        switch (uri.getPath()) {
            case "/open":
                openShare(session);
                break;
            case "/setting":
                requestShareData(session);
                break;
            case "/on":
                onShare(session);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * 打开分享
     */
    private void openShare(WebViewSession session) {
        String channel = uri.getQueryParameter("channel");
        String type = uri.getQueryParameter("type");
        // With no type argument the stored context's title stands in for the type; a missing
        // channel aborts before anything is logged or shared.
        if (StringUtils.isEmpty(type)) {
            type = session.getProtocolContext().getTitle();
        }
        if (StringUtils.isEmpty(channel)) {
            LogUtils.warn("ShareProtocol", "channel is null , are you ok?");
            return;
        }
        // 日志记录
        String callbackData = session.getCallbackData();
        if (StringUtils.isNotEmpty(callbackData)) {
            TrackingHelper.logShareClick(callbackData);
        }

        // 从协议上下文中获取到协议分享数据
        String data = session.getProtocolContext().getTag();
        ShareManager.Params params = new ShareManager.Params(callbackData);
        // The channel is lowercased before parseByChannel, so callers may send it in any case.
        params.setShareChannel(ShareChannel.parseByChannel(channel.toLowerCase()));

        // 分享图片
        if ("image".equals(type)) {
            // Image shares need the stored tag to parse as ShareData; if it parses to null the
            // call falls through to the general share, with the tag passed as extra JSON.
            ShareData shareData = GsonProvider.getGson().fromJson(data, ShareData.class);
            if (shareData != null) {
                params.setShareType(ShareType.SHARE_IMAGE);
                params.setImageUrl(shareData.getImageUrl());
                ShareManager.getInstance().getShareEngine().shareWithListener(params, null);
                return;
            }
        }
        params.setExtraJson(session.getProtocolContext().getTag());
        ShareManager.getInstance().shareWithProgress(params, null);
    }

    /**
     * 设置分享数据
     */
    private void requestShareData(WebViewSession session) {
        String channel = uri.getQueryParameter("channel");
        String shareData = uri.getQueryParameter("shareData");
        String type = uri.getQueryParameter("type");
        String shareKey = uri.getQueryParameter("shareKey");
        // Replaces the whole context on each call; channel, shareData and type are URL-decoded,
        // while shareKey is stored as received.
        session.setProtocolContext(new ProtocolInfo(shareKey, UrlUtils.decodeUrl(channel, "UTF-8"), UrlUtils.decodeUrl(shareData, "UTF-8"), UrlUtils.decodeUrl(type, "UTF-8")));
    }

    /**
     * 注册分享回调
     */
    private void onShare(WebViewSession session) {
        addShareCallback(session);
    }

    /**
     * 添加分享回调
     */
    private void addShareCallback(WebViewSession session) {
        LogUtils.debug("ShareProtocol", "addShareOnCallBack: " + session.getReferrer());
        // Registering the same session twice adds two entries, so that session receives each
        // result twice.
        shareCallbacks.add(new WeakReference<>(session));
    }

    /**
     * 触发分享回调
     */
    public static void invokeShareCallbacks(String channel, boolean success, String message) {
        // Each live session gets {"success":true,"data":{"channel","success","message"}}, where
        // the outer success is fixed and the inner one carries the share outcome; a failure for
        // one session is logged and the loop moves on.
        Iterator<WeakReference<WebViewSession>> iterator = shareCallbacks.iterator();
        while (iterator.hasNext()) {
            WebViewSession session = iterator.next().get();
            if (session != null) {
                try {
                    Map<String, Object> result = new HashMap<>();
                    Map<String, Object> data = new HashMap<>();
                    result.put("success", true);
                    data.put("channel", channel);
                    data.put("success", success);
                    data.put("message", message);
                    result.put("data", data);
                    session.getWebView().getProtocolHandler().addCallbackData(session.getReferrer(), JSON.toJSONString(result));
                    LogUtils.debug("ShareProtocol", "invokeShareOnCallback: " + session.getReferrer());
                } catch (Exception e) {
                    LogUtils.error("ShareProtocol", "oops...", e);
                }
            } else {
                iterator.remove();
            }
        }
    }
}
