/*
 * Handles tel URIs from the web view by pulling out the phone number and passing a call request to
 * CallPhoneManager. When the URI asks to open the dialer, the request is marked as needing
 * confirmation and a non-cancelable dialog shows the number; its buttons confirm or cancel that
 * pending call by number. Tracking events are logged for the click, the confirm and the cancel.
 */
package cn.callalin.android.core.activity.refactorwebview.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.refactorwebview.WebUrlParams;
import cn.callalin.android.core.activity.refactorwebview.model.CallInfo;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.callphone.CallPhoneManager;
import cn.callalin.android.core.callphone.PhoneCallRequest;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

public class TelProtocolHandler extends BaseProtocolHandler {

    public TelProtocolHandler(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(WebViewSession webViewSession) {
        // Returns null in every case, so no result is sent back to the page.
        callPhone(webViewSession);
        return null;
    }

    private void callPhone(final WebViewSession webViewSession) {
        final CallInfo callInfo = new CallInfo();
        callInfo.phone = parsePhoneNumber(uri.toString());
        // If no number can be parsed from the URI, nothing happens: no call, no tracking and no
        // dialog.
        if (!StringUtils.isEmpty(callInfo.phone)) {
            final String url = webViewSession.getUrl();
            TrackingHelper.logTelAll(url);

            callInfo.title = "";
            String path = WebUrlParams.getPageChannel(uri);
            // With a page channel the call is grouped as openres and the channel is the source;
            // without one the group is empty and the page URL is the source.
            if (StringUtils.isNotEmpty(path)) {
                callInfo.group = "openres";
                callInfo.source = path;
            } else {
                callInfo.group = "";
                callInfo.source = url;
            }
            PhoneCallRequest request = new PhoneCallRequest(callInfo.phone, callInfo.group, callInfo.source, "");
            if (WebUrlParams.isTelOpenDialer(uri)) {
                request.setNeedConfirm(true);
                // The request is handed over before the dialog appears; the dialog's buttons then
                // settle it by phone number.
                CallPhoneManager.getInstance().callPhone(request);

                String msg =  "" + callInfo.phone;

                AlertDialog.Builder builder = new AlertDialog.Builder(webViewSession.getWebView().getContext());
                builder.setMessage(msg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CallPhoneManager.getInstance().confirm(callInfo.phone);
                        TrackingHelper.logTelConfirm(url);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CallPhoneManager.getInstance().cancel(callInfo.phone);
                        TrackingHelper.logTelCancel(url);
                    }
                });
                // Not cancelable, so the back key or a touch outside cannot close the dialog
                // without confirming or canceling the pending request.
                builder.setCancelable(false);
                builder.create().show();
            } else {
                request.setNeedConfirm(false);
                CallPhoneManager.getInstance().callPhone(request);
            }
        }
    }

    private String parsePhoneNumber(String uri) {
        LogUtils.debug("TelProtocol", "tel-protocol : " + uri);
        // Splits the whole URI on colons and accepts exactly two parts. For example,
        // tel:138-0000-0000 gives 13800000000 with the dashes removed, while tel:1:2 or a bare tel
        // gives null.
        String[] parts = uri.split(":");
        if (parts.length == 2) {
            return parts[1].replace("-", "");
        }
        return null;
    }
}
