/*
 * Keeps a local map from click-event ids to values in a dedicated SharedPreferences file, shared
 * through one eagerly created instance. sync replaces the whole map with the list downloaded for
 * the current app name and a given version.
 */
package cn.callalin.android.core.stat.oort.clicklog;

import android.content.SharedPreferences;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.DeviceInfo;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

public final class ClickEventWhiteList {

    private static final ClickEventWhiteList INSTANCE = new ClickEventWhiteList();

    public static ClickEventWhiteList getInstance() {
        return INSTANCE;
    }

    private SharedPreferences whiteList;

    private ClickEventWhiteList() {
        whiteList = PreferenceUtils.getPreferences("_core_pref_click_event_white_list");
    }

    public void sync(String version) throws InternalException, IOException {
        // The old entries are cleared before the download, so if the request or parsing throws,
        // the list stays empty until a later sync succeeds.
        clearWhiteList();

        String url = String.format("http://cdn.collector.example/api/open/client-event/fetch.htm?_appName=%s&version=%s",
                DeviceInfo.getAppName(), version);
        // The request runs synchronously on the calling thread, so sync must not be called on the
        // UI thread.
        JSONObject content = JSONObject.parseObject(HttpClientWrapper.getDefault().getOkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                .url(url)
                .build()).execute().body().string());

        ApiResponse response = new ApiResponse(content);
        List<JSONArray> data = response.getDataArray(JSONArray.class);
        for (JSONArray element : data) {
            // Null entries and arrays with fewer than two items are skipped; any items past the
            // second are ignored.
            if (element != null && element.size() >= 2) {
                // For example, ["btn_ok","Confirm"] is stored as btn_ok -> Confirm. If an id
                // repeats, the later pair overwrites the earlier one.
                whiteList.edit().putString(element.getString(0), element.getString(1)).apply();
                LogUtils.debug("CLICK_EVENT", "insert " + element.getString(0) + " -> " + element.getString(1));
            }
        }
    }

    private void clearWhiteList() {
        whiteList.edit().clear().apply();
    }

}
