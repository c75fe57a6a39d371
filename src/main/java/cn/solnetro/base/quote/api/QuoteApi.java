/*
 * Wraps two quote endpoints on the ApiClient base. One lists the quotes of an enquiry together
 * with the caller's position, and the other fetches a single quote by id and maps it to
 * QuotesResponses.
 */
package cn.solnetro.base.quote.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.enquiry.bean.QuotesResponses;

import java.util.List;

public class QuoteApi extends ApiClient {
    /**
     * 获取报价列表
     */
    public List<QuotesResponses> listQuotes(Long enquiryId, String sort) {
        // When no location is returned, 0 is sent for both coordinates. Otherwise the latitude and the
        // longitude are sent.
        LocationInfo location = LocationUtils.getLocation(3000L);
        // %s formats the boxed values, so enquiryId 7 and sort "price" give
        // "?enquiryId=7&sort=price", and a null id gives "enquiryId=null".
        String url = String.format("/api/open/quote/list.htm" +
                "?enquiryId=%s" +
                "&sort=%s", enquiryId, sort);
        if (location == null) {
            url += "&_latitude=" + 0 + "&_longitude=" + 0;
        } else {
            url += "&_latitude=" + location.getLatitude() +
                    "&_longitude=" + location.getLongitude();
        }
        // Each element of the data array is mapped to a QuotesResponses.
        return httpGet(url).getDataArray(QuotesResponses.class);
    }

    /**
     * 获取一个单个的报价详情
     */
    public QuotesResponses getQuote(Long quoteId) throws InternalException {
        String urlFormat = "/api/open/quote/view.htm" +
                "?quoteId=%s";
        // quoteId 12 yields "/api/open/quote/view.htm?quoteId=12".
        String url = String.format(urlFormat, quoteId);
        return httpGet(url).getData(QuotesResponses.class);
    }
}
