/*
 * Sends HTTP GET, form POST, raw POST and JSON POST requests through the inherited NetworkHelper
 * methods, but first reports a request flag and count to ShareSDK's API event log. Callers get the
 * shared instance from a() and then pick an overload. The shorter overloads pass null for the
 * arguments they omit and hand off to the fuller ones. Because the event is logged before the
 * network call, it is recorded even when the request then throws.
 */
package cn.sharesdk.framework.a;

import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.network.HTTPPart;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.network.RawNetworkCallback;

import java.util.ArrayList;

/**
 * Singleton wrapper around the HTTP helpers of NetworkHelper. Each request first passes its flag and count to
 * the event logger.
 */
public class a extends NetworkHelper {

    /**
     * Shared instance, created on the first call to a() and returned by every later call.
     */
    private static a a = null;

    public static a a() {
        if(a == null) {
            a = new a();
        }

        return a;
    }

    private a(){
    }

    public String a(String url, ArrayList<KVPair<String>> params, String requestFlag, int requestCount) throws Throwable {
        // GET with no extra headers and no timeout, routed through the full GET overload so
        // logging still happens.
        return this.a(url, params, (ArrayList)null, (NetworkHelper.NetworkTimeOut)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<KVPair<String>> headersToAppend, ArrayList<KVPair<String>> params, NetworkHelper.NetworkTimeOut form, String requestFlag, int requestCount) throws Throwable{
        a(requestFlag, requestCount);
        return super.httpGet(url, headersToAppend, params, form);
    }

    public String b(String url, ArrayList<KVPair<String>> params, String requestFlag, int requestCount) {
        // POST with no single header pair; it continues through the next two overloads to reach
        // httpPost.
        return this.a(url, params, (KVPair)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<KVPair<String>> headersToAppend, KVPair<String> header, String requestFlag, int requestCount) {
        return this.a(url, headersToAppend, header, (ArrayList)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<KVPair<String>> params, KVPair<String> headersToAppend, ArrayList<KVPair<String>> form, String requestFlag, int requestCount) {
        return this.a(url, params, headersToAppend, form, (NetworkHelper.NetworkTimeOut)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<KVPair<String>> params, KVPair<String> headersToAppend, ArrayList<KVPair<String>> form, NetworkHelper.NetworkTimeOut etn, String requestFlag, int requestCount) {
        a(requestFlag, requestCount);
        return super.httpPost(url, params, headersToAppend, form, etn);
    }

    public void a(String url, ArrayList<KVPair<String>> headersToAppend, HTTPPart form, RawNetworkCallback etn, String requestFlag, int requestCount) {
        a(requestFlag, requestCount);
        // The last rawPost argument is always passed as null here.
        super.rawPost(url, headersToAppend, form, etn, null);
    }

    public String b(String url, ArrayList<KVPair<String>> byteArrayInputStream, ArrayList<KVPair<String>> params, NetworkHelper.NetworkTimeOut headersToAppend, String requestFlag, int requestCount) {
        // Unlike the other overloads, this one sends through jsonPost.
        a(requestFlag, requestCount);
        return super.jsonPost(url, byteArrayInputStream, params, headersToAppend);
    }

    private void a(String keyName, int number) {
        // Logging is skipped when the flag is null or empty or the count is not positive, so
        // ("share", 0) logs nothing.
        if(!TextUtils.isEmpty(keyName) && number > 0) {
            ShareSDK.logApiEvent(keyName, number);
        }
    }
}
