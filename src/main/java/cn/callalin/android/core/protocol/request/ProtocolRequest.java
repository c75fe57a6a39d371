/*
 * Mutable set of public fields for one protocol request: the parsed url parts, the matched
 * ProtocolInfo, status flags, the result, and the view and web view involved.
 */
package cn.callalin.android.core.protocol.request;

import android.net.Uri;
import android.view.View;

import cn.callalin.android.core.ui.CallalinWebView;

import java.util.HashMap;
import java.util.UUID;

public class ProtocolRequest {

    public int errorCode;

    /**
     * Each instance gets a fresh id made from a random UUID with its hyphens removed, leaving 32
     * hex characters.
     */
    public String requestId = UUID.randomUUID().toString().replaceAll("-", "");

    public String url;
    public Uri uri;
    public String action;
    public String data;
    public String scheme;
    public String host;
    public String title;
    public ProtocolInfo info;
    public boolean cancelled;
    public boolean finished;
    public HashMap<String, Integer> counts;
    public boolean enabled;

    public Boolean result;
    public View view;
    public String outUrl;
    public CallalinWebView webView;
}
