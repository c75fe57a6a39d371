/*
 * Sends one feedback record as a form POST through ApiClient. The request carries the category
 * label, the checked reasons joined with commas and the free-text description, and the method
 * returns the response's success flag.
 */
package cn.solnetro.base.feedback.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.solnetro.base.config.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class FeedbackApi extends ApiClient {

    public boolean createFeedback(String operationType, List<String> contents, String description)
            throws ApiException, HttpException, InternalException {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        NameValuePair operationTypeValue = new NameValuePair("operationType", operationType);
        nameValuePairList.add(operationTypeValue);
        String contentUrl = "";
        // Appends a comma after every entry, then removes the trailing one. For example, ["A","B"]
        // becomes "A,B,", then "A,B". An empty list sends an empty content value.
        for (String content : contents) {
            contentUrl += content;
            contentUrl += ",";
        }
        if (contentUrl.endsWith(",")) {
            contentUrl = contentUrl.substring(0, contentUrl.length() - 1);
        }
        NameValuePair contentValue = new NameValuePair("content", contentUrl);
        nameValuePairList.add(contentValue);
        NameValuePair nameValuePair = new NameValuePair("description", description);
        nameValuePairList.add(nameValuePair);
        // Converts the POST response to a boolean through its success flag.
        return httpPost("/api/open/feedback/create.htm", nameValuePairList).isSuccess();
    }
}
