/*
 * Posts the report from MessageDao.buildReportJson, gzipped by PopupCache.gzip, as a form-encoded
 * body. It passes downloadText and the x-data-gzip/true pair to the request builder and executes
 * the request through the shared HttpClientWrapper. Any exception is logged and yields an empty
 * string instead of the response.
 */
package cn.callalin.android.core.message_popup;

import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.LogUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

public class MessageRequester {

    static String postGzipData(String downloadText) {
        HttpClientWrapper errorReporter = HttpClientWrapper.getInstance();
        String result = "";

        try {
            Request.Builder request = new Request.Builder();
            request.a(downloadText);
            request.b("x-data-gzip", "true");
            String isOver4k = MessageDao.buildReportJson();
            byte[] gzipJsonStr = PopupCache.gzip(isOver4k);
            RequestBody readLines = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), gzipJsonStr);
            request.a(readLines);
            result = errorReporter.execute(request);

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }

        return result;
    }
}
