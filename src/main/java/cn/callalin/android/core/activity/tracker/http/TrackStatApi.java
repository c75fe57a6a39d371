/*
 * Sends a batch of tracks to the click host as one encrypted request. postTracks serializes the
 * list to a JSON array with fastjson and passes that string to the inherited httpPostEncrypted.
 * Nothing is caught here, so ApiException, HttpException and InternalException reach the caller,
 * which must handle them.
 */
package cn.callalin.android.core.activity.tracker.http;

import cn.callalin.android.core.activity.tracker.http.model.Track;
import cn.callalin.android.core.activity.tracker.http.model.TrackerPostModel;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class TrackStatApi extends ApiClient {

    @Override
    protected String getApiHost() {
        return "http://click.tracker.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_CLICK_SIGN_KEY";
    }

    public void postTracks(List<Track> trackList) throws ApiException, HttpException, InternalException {
        TrackerPostModel postModel = new TrackerPostModel();
        postModel.setData(trackList);
        // The request body is the JSON of trackList itself, so an empty list still makes the call
        // with [] as its body.
        String content = JSONObject.toJSONString(trackList);
        httpPostEncrypted("/api/internal/click/statistics.htm", content);
    }
}
