/*
 * Registers share functions on the bridge. /share/setting stores share parameters in the session,
 * /share/open starts sharing on the UI thread, and /share/on is accepted but does nothing. Opening
 * reads the title and tag of the session's protocol context, which /share/setting replaces. A
 * static weak reference to the bridge lets notifyShareResult send the outcome to the page later
 * without keeping the bridge alive.
 */
package cn.callalin.android.core.activity.refactorwebview.jsapi;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.protocol.request.ProtocolInfo;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ThreadUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.http.response.data.ShareData;
import cn.callalin.android.ui.framework.json.GsonProvider;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShareBridgeHandler extends RegisteringBridgeHandler {
    /**
     * Shared by all instances and overwritten by each constructor, so results go to the bridge of
     * the handler created most recently.
     */
    private static WeakReference<JsBridge> bridgeRef;

    public ShareBridgeHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
        // Assigned only after the base constructor has registered the functions; until then
        // notifyShareResult finds the previous bridge or none.
        ShareBridgeHandler.bridgeRef = new WeakReference<JsBridge>(bridge);
    }

    @Override
    protected void registerHandlers() {
        // 打开分享
        bridge.registerFunction("/share/open", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                // openShare runs later on the UI thread, so the page gets null at once and no
                // result from this call.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openShare(data);
                    }
                });
                return null;
            }

        });

        // 分享设置
        bridge.registerFunction("/share/setting", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                saveShareSetting(data);
                return null;
            }

        });

        // 自定义分享事件，暂不处理
        bridge.registerFunction("/share/on", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                return null;
            }

        });
    }

    private void openShare(Map<String, String> map) {
        String channelString = map.get("channel");
        String shareType = map.get("type");
        WebViewSession session = webView.getProtocolContext();
        // A missing type falls back to the title of the stored protocol context.
        if (StringUtils.isEmpty(shareType)) {
            shareType = session.getProtocolContext().getTitle();
        }
        // Without a channel nothing is shared; only a warning is logged.
        if (StringUtils.isEmpty(channelString)) {
            LogUtils.warn("ShareJsBridge", "channel is null , are you ok?");
        } else {
            if (StringUtils.isNotEmpty(session.getCallbackData())) {
                TrackingHelper.logShareClick(session.getCallbackData());
            }

            String extraJson = session.getProtocolContext().getTag();
            ShareManager.Params params = new ShareManager.Params(session.getCallbackData());
            params.setShareChannel(ShareChannel.parseByChannel(channelString.toLowerCase()));
            // Image sharing parses the tag as ShareData. If that gives null, it falls through to
            // the general share, with the tag as extra JSON.
            if ("image".equals(shareType)) {
                ShareData shareData = GsonProvider.getGson().fromJson(extraJson, ShareData.class);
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
    }

    private void saveShareSetting(Map<String, String> map) {
        String channel = map.get("channel");
        String shareData = map.get("shareData");
        String shareKey = map.get("shareKey");
        String type = map.get("type");
        WebViewSession session = webView.getProtocolContext();
        // channel, shareData and type arrive URL-encoded and are decoded as UTF-8, while shareKey
        // is stored unchanged; the new ProtocolInfo replaces the session's previous one.
        ProtocolInfo info = new ProtocolInfo(shareKey, UrlUtils.decodeUrl(channel, "UTF-8"),
                UrlUtils.decodeUrl(shareData, "UTF-8"), UrlUtils.decodeUrl(type, "UTF-8"));
        session.setProtocolContext(info);
    }

    public static void notifyShareResult(String channel, boolean success, String msg) {
        // Returns quietly if no handler was ever created or its bridge has been garbage collected.
        if (ShareBridgeHandler.bridgeRef == null) {
            return;
        }
        JsBridge bridge = ShareBridgeHandler.bridgeRef.get();
        if (bridge == null) {
            return;
        }
        try {
            Map<String, Object> result = new HashMap<String, Object>();
            Map<String, Object> data = new HashMap<String, Object>();
            // The outer success is always true; the real outcome sits in data.success with the
            // channel and message, and is sent to the page under the share callback name.
            result.put("success", true);
            data.put("channel", channel);
            data.put("success", success);
            data.put("message", msg);
            result.put("data", data);

            bridge.dispatchCallback("share", JSON.toJSONString(result));
        } catch (Exception e) {
            LogUtils.error("ShareJsBridge", "oops...", e);
        }
    }
}
