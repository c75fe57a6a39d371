package cn.sharesdk.framework.a;

import android.text.TextUtils;

import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.b.f;
import com.mob.tools.b.l;
import com.mob.tools.b.o;
import com.mob.tools.b.q;

import java.util.ArrayList;

/**
 * Singleton wrapper around the HTTP helpers of o. Each request first passes its flag and count to
 * the event logger.
 */
public class a extends o {

    private static a a = null;

    public static a a() {
        if(a == null) {
            a = new a();
        }

        return a;
    }

    private a(){
    }

    /**
     * GET with no extra headers and no form callback.
     */
    public String a(String url, ArrayList<l<String>> params, String requestFlag, int requestCount) throws Throwable {
        return this.a(url, params, (ArrayList)null, (o.a)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<l<String>> headersToAppend, ArrayList<l<String>> params, o.a form, String requestFlag, int requestCount) throws Throwable{
        // The event is logged before the request is sent, so it is counted even if the request
        // then throws.
        a(requestFlag, requestCount);
        return super.httpGet(url, headersToAppend, params, form);
    }

    /**
     * POST with no single extra header and no form list.
     */
    public String b(String url, ArrayList<l<String>> params, String requestFlag, int requestCount) {
        return this.a(url, params, (l)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<l<String>> headersToAppend, l<String> header, String requestFlag, int requestCount) {
        return this.a(url, headersToAppend, header, (ArrayList)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<l<String>> params, l<String> headersToAppend, ArrayList<l<String>> form, String requestFlag, int requestCount) {
        return this.a(url, params, headersToAppend, form, (o.a)null, requestFlag, requestCount);
    }

    public String a(String url, ArrayList<l<String>> params, l<String> headersToAppend, ArrayList<l<String>> form, o.a etn, String requestFlag, int requestCount) {
        a(requestFlag, requestCount);
        return super.httpPost(url, params, headersToAppend, form, etn);
    }

    public void a(String url, ArrayList<l<String>> headersToAppend, f form, q etn, String requestFlag, int requestCount) {
        a(requestFlag, requestCount);
        super.rawPost(url, headersToAppend, form, etn, null);
    }

    /**
     * JSON POST. The event is logged first, as in the other overloads.
     */
    public String b(String url, ArrayList<l<String>> byteArrayInputStream, ArrayList<l<String>> params, o.a headersToAppend, String requestFlag, int requestCount) {
        a(requestFlag, requestCount);
        return super.jsonPost(url, byteArrayInputStream, params, headersToAppend);
    }

    /**
     * Logs only when the flag is non-empty and the count is above zero. A null or empty flag, or a
     * count of 0 or less, skips logging.
     */
    private void a(String keyName, int number) {
        if(!TextUtils.isEmpty(keyName) && number > 0) {
            ShareSDK.logApiEvent(keyName, number);
        }
    }
}
