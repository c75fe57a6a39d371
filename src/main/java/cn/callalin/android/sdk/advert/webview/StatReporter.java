/*
 * Turns each tracked page event into a WebStatEvent with a fixed type name and the ad ids from
 * AdWebParams. It then hands the event to AppConfig.runTask, which performs the POST through
 * WebViewStatApi.
 */
package cn.callalin.android.sdk.advert.webview;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.sdk.advert.util.AdLogger;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
class StatReporter {
    private final AdWebParams params;
    private final WebViewStatApi api;

    StatReporter(AdWebParams params, String apiHost) {
        this.params = params;
        this.api = new WebViewStatApi(apiHost);
    }

    void reportFirstClick(String url) {
        sendStat(new WebStatEvent("firstClick", url, params));
    }

    void reportLoadSuccess(String url) {
        sendStat(new WebStatEvent("loadSuc", url, params));
    }

    void reportClose(String url) {
        sendStat(new WebStatEvent("close", url, params));
    }

    void reportClick(String url) {
        sendStat(new WebStatEvent("click", url, params));
    }

    void reportFail(int errorCode, String failReason, String url) {
        // Only fail events carry the error code, as a string, and the reason; the other types pass
        // null for both, so those parameters are left out of the request.
        sendStat(new WebStatEvent("fail", url, String.valueOf(errorCode), failReason, params));
    }

    void reportRefresh(String url) {
        sendStat(new WebStatEvent("refresh", url, params));
    }

    private void sendStat(final WebStatEvent event) {
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    api.reportStat(event);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdLogger.d(e.getMessage());
                }
            }
        });
    }

}
