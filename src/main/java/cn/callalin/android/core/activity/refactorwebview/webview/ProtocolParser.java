/*
 * Maps a protocol URL to a new BaseProtocolHandler chosen by the URI host, which acts as the
 * action name. Each call builds a fresh handler around the parsed Uri. Empty input, or a URI
 * without a host, yields null. Any host not listed falls through to ThirdPartyProtocolHandler.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import android.net.Uri;

import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.HttpProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.MediaProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.MiscProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.ShareProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.ThirdPartyProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.WebActionHandler;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

class ProtocolParser {


    BaseProtocolHandler parse(String protocol) {
        if (StringUtils.isEmpty(protocol)) {
            return null;
        }
        LogUtils.debug("ProtocolParser", "This protocol is " + protocol);
        Uri uri = Uri.parse(protocol);
        String action = uri.getHost();
        if (action == null) {
            return null;
        }
        BaseProtocolHandler handler;
        switch (action) {
            case "native":
                handler = new MediaProtocolHandler(uri);
                break;
            case "share":
                handler = new ShareProtocolHandler(uri);
                break;
            case "system":
                handler = new MiscProtocolHandler(uri);
                break;
            case "http":
            case "https":
                handler = new HttpProtocolHandler(uri);
                break;
            case "web":
                handler = new WebActionHandler(uri);
                break;
            default:
                handler = new ThirdPartyProtocolHandler(uri);
                break;
        }
        return handler;
    }
}
