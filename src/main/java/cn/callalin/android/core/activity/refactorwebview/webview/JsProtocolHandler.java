/*
 * Routes protocol URLs that arrive with a web view session and queues JSON replies for the page.
 * handleProtocol takes one of three paths. Listener URLs are stored against the session referrer
 * for later invokeCallback calls. URLs accepted by UrlUtils.isLubanHost go to a JsBridge added
 * through registerBridge. All other URLs go through ProtocolParser to a BaseProtocolHandler. A
 * non-empty result becomes a callback/data JSON string appended to pendingCallbacks, after which
 * the CallbackListener is notified; consumers drain the queue oldest first through
 * peekPendingCallback.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import android.net.Uri;

import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsProtocolHandler {
    /**
     * Queue of serialized callback JSON, filled by addCallbackData and emptied one entry at a time
     * from the front.
     */
    private List<String> pendingCallbacks;
    private ProtocolParser protocolParser;
    /**
     * Maps each listener URL to the referrer that registered it. It stays null until the first
     * listener URL arrives, and until then invokeCallback does nothing.
     */
    private Map<String, String> callbacks;
    private CallbackListener listener;
    /**
     * Bridges keyed by space name. The map is created lazily by registerBridge, so dispatchBridge
     * skips all bridge URLs until one is registered.
     */
    private Map<String, JsBridge> bridges;


    public JsProtocolHandler() {
        pendingCallbacks = new ArrayList<String>();
        protocolParser = new ProtocolParser();
    }

    /**
     * Removes and returns the oldest queued entry, or null when none remain, so a caller can loop
     * until it gets null.
     */
    String peekPendingCallback() {
        return ListUtils.isNotEmpty(pendingCallbacks) ? pendingCallbacks.remove(0) : null;
    }


    /**
     * Synchronized on this handler. A null session is ignored because every branch reads its
     * referrer.
     */
    public synchronized void handleProtocol(String protocol, WebViewSession session) {
        if (session == null) {
            return;
        }
        if (UrlUtils.isListenerUrl(protocol)) {
            if (callbacks == null) {
                callbacks = new HashMap<String, String>();
            }
            // A repeated listener URL overwrites the earlier referrer, so only the latest
            // registrant receives invokeCallback data.
            callbacks.put(protocol, session.getReferrer());
        } else if (UrlUtils.isLubanHost(protocol)) {
            dispatchBridge(protocol, session.getReferrer());
        } else {
            BaseProtocolHandler protocolHandler = parseProtocol(protocol);
            if (protocolHandler != null) {
                String result = protocolHandler.handle(session);
                if (StringUtils.isNotEmpty(result)) {
                    addCallbackData(session.getReferrer(), result);
                }
            }
        }
    }

    /*
     * Dispatches the protocol to the bridge registered for its host; the path names the function.
     */
    private void dispatchBridge(String protocol, String referrer) {
        // Without a referrer there is nowhere to send a result, so the call is dropped before any
        // parsing.
        if (StringUtils.isEmpty(protocol) || StringUtils.isEmpty(referrer)) {
            return;
        }
        if (bridges != null) {
            Uri uri = Uri.parse(protocol);
            String path = uri.getPath();
            if (path != null) {
                String spaceName = UrlUtils.getUrlHost(protocol);
                JsBridge jsBridge = bridges.get(spaceName);
                if (jsBridge != null) {
                    String result = jsBridge.invokeFunction(path, UrlUtils.parseQueryParams(protocol));
                    if (StringUtils.isNotEmpty(result)) {
                        addCallbackData(referrer, result);
                    }
                }
            }
        }
    }

    BaseProtocolHandler parseProtocol(String protocol) {
        return protocolParser.parse(protocol);
    }

    /**
     * Sends data to the referrer registered for this listener URL key. An unknown key or an empty
     * referrer is ignored. The entry stays registered, so the same key can be invoked again.
     */
    public void invokeCallback(String key, String data) {
        if (callbacks != null) {
            String callback = callbacks.get(key);
            if (StringUtils.isNotEmpty(callback)) {
                addCallbackData(callback, data);
            }
        }
    }

    /**
     * The listener fires only after the entry is queued, so it can fetch that entry at once
     * through peekPendingCallback.
     */
    public void addCallbackData(String callback, String data) {
        String callbackData = buildCallbackJson(callback, data);

        LogUtils.debug("ProtocolHandler", callback + " addOneCallbackData : " + callbackData);

        pendingCallbacks.add(callbackData);
        if (listener != null) {
            listener.onCallbackAdded();
        }
    }

    /**
     * Builds the callback/data object. JSONObject.put with a null value removes the key, so null
     * data leaves "data" out. The method returns null if building the JSON throws.
     */
    private String buildCallbackJson(String callback, String data) {
        String callbackData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("callback", callback);
            jsonObject.put("data", data);
            callbackData = jsonObject.toString();
        } catch (Exception e) {
            LogUtils.error("", e);
        }
        return callbackData;
    }

    void setListener(CallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Null bridges are rejected. The first bridge registered for a space name is kept, and later
     * bridges with the same name are ignored.
     */
    void registerBridge(JsBridge jsBridge) {
        if (jsBridge == null) {
            throw new IllegalArgumentException("JsBridge must not be null.");
        }
        String spaceName = jsBridge.getSpaceName();
        if (bridges == null) {
            bridges = new HashMap<String, JsBridge>();
        }
        if (bridges.get(spaceName) == null) {
            bridges.put(spaceName, jsBridge);
        }
    }
}
