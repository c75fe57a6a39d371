/*
 * Describes the get-share call: the chained setters store three strings, buildParams adds them to
 * the parent's parameters, and the reply is parsed into ShareData.
 */
package cn.callalin.android.share.refactor.http;

import cn.callalin.android.share.refactor.http.response.data.ShareData;
import cn.callalin.android.ui.framework.http.builder.JsonRequestBuilder;

public class GetShareRequest extends BaseShareRequest<ShareData> {

    /**
     * Each field starts empty, so a value that is never set is still put as an empty string unless
     * a setter passes null.
     */
    private String placeKey = "";
    private String channel = "";
    private String shareData = "";

    @Override
    protected String getPath() {
        return "/api/open/new-share/get-share.htm";
    }

    @Override
    protected Class<ShareData> getResponseClass() {
        return ShareData.class;
    }

    @Override
    protected void buildParams(JsonRequestBuilder.Params params) {
        // Calls the parent first so its parameters are kept, then adds the three fields; the
        // setters must run before buildParams for their values to appear.
        super.buildParams(params);
        params.put("placeKey", placeKey);
        params.put("channel", channel);
        params.put("shareData", shareData);
    }

    /**
     * 设置分享功能入口
     *
     * @param placeKey 分享功能入口的标识
     * @return GetShareRequest 本类自身
     */
    public GetShareRequest setPlaceKey(String placeKey) {
        this.placeKey = placeKey;
        return this;
    }

    /**
     * 设置分享的channel
     *
     * @param channel 分享的channel
     * @return GetShareRequest 本类自身
     */
    public GetShareRequest setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * 设置分享的一些数据
     *
     * @param shareData 分享的一些数据
     * @return GetShareRequest 本类自身
     */
    public GetShareRequest setShareData(String shareData) {
        this.shareData = shareData;
        return this;
    }
}
