package cn.callalin.android.message.web.bridge;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.message.MessageBadge;
import cn.callalin.android.message.MessageManager;
import cn.callalin.android.message.web.data.MessageJsonData;
import cn.callalin.android.message.web.db.MessageDataService;
import cn.callalin.android.message.web.db.MessageDb;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * Joins the message centre page to the stored messages. The page (on the mercury host) calls
 * "/list" (groupType) for the messages of a tab, "/read" (itemId) when one is opened and "/tab"
 * (type) when the user switches tabs; new messages are pushed to it as "/onMessage" callbacks.
 */
public class MercuryWebBridge {

    /**
     * Address of the message centre page; the tab goes in the query.
     */
    public static final String PAGE_URL = "http://mercury.example/message/index.html";

    public interface TabListener {
        void onTabSelected(int type);
    }

    private final CallalinWebView webView;
    private JsBridge bridge;
    private TabListener tabListener;

    public MercuryWebBridge(CallalinWebView webView) {
        this.webView = webView;
    }

    private static String currentUserId() {
        AuthUser user = AccountManager.getInstance().getCurrentUser();
        return user == null ? null : user.getCallalinId();
    }

    /**
     * The messages of one tab as the page reads them, newest first.
     */
    public static List<MessageJsonData> listMessages(int groupType) {
        return MessageDataService.convertForWebDataService(MessageDb.queryByGroupType(groupType, currentUserId()));
    }

    public void attachBridge(TabListener listener) {
        this.tabListener = listener;
        bridge = new JsBridge("mercury.bridge.example", webView);
        bridge.registerFunction("list", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                int groupType = MiscUtils.parseIntOrDefault(params.get("groupType"), 0);
                return JsBridge.buildSuccessResult(listMessages(groupType), "");
            }
        });
        bridge.registerFunction("read", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                String itemId = params.get("itemId");
                if (StringUtils.isEmpty(itemId)) {
                    return JsBridge.buildErrorResult("no itemId", 400);
                }
                int changed = MessageDb.markRead(itemId);
                MessageBadge.broadcastUnreadCount();
                return JsBridge.buildSuccessResult(changed, "");
            }
        });
        bridge.registerFunction("tab", new JsBridge.JsFunction() {
            @Override
            public String call(Map<String, String> params) {
                final int type = MiscUtils.parseIntOrDefault(params.get("type"), 0);
                if (tabListener != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tabListener != null) {
                                tabListener.onTabSelected(type);
                            }
                        }
                    });
                }
                return JsBridge.buildSuccessMessage("");
            }
        });
        MessageManager.getInstance().setListener(new MessageManager.Listener() {
            @Override
            public void onMessage(MessageJsonData message) {
                if (bridge != null) {
                    bridge.dispatchCallback("/onMessage", JSON.toJSONString(message));
                }
            }
        });
    }

    public void loadTab(int groupType) {
        // the page reports the tab it shows through "/tab"
        webView.loadUrl(PAGE_URL + "?tab=" + groupType);
    }

    public void release() {
        MessageManager.getInstance().setListener(null);
        tabListener = null;
        bridge = null;
    }
}
