/*
 * Builds the ad API request for one AdOption. fetchAd issues a GET to the option's ad interface,
 * and the overridden hooks supply the host, the signing key and extra parameters. Each GET is
 * logged with its URL after the base class returns.
 */
package cn.callalin.android.sdk.advert.api;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.ad.AdOption;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class AdApiRequest extends ApiClient {
    private final AdOption adOption;

    public AdApiRequest(AdOption adOption) {
        this.adOption = adOption;
    }

    public ApiResponse fetchAd() {
        return httpGet(adOption.getInterfaceAd());
    }

    @Override
    protected ApiResponse httpGet(String url) {
        ApiResponse response = super.httpGet(url);
        AdLogger.info("getUrl:" + AdUtils.requestAdvertUrl(url));
        return response;
    }

    @Override
    protected Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        // With no option the map stays empty.
        if (adOption != null) {
            params.put("adid", String.valueOf(adOption.getAdId()));
            // adStatus is the current time in milliseconds, nudged so its parity carries the
            // isDAlias flag: odd when the flag is set, even when not. For example, 1000 becomes
            // 1001 with the flag, and 1001 becomes 1002 without it.
            long adStatus = System.currentTimeMillis();
            if (adOption.isDAlias()) {
                if (adStatus % 2 == 0) {
                    adStatus++;
                }
            } else {
                if (adStatus % 2 != 0) {
                    adStatus++;
                }
            }
            params.put("adStatus", String.valueOf(adStatus));

            // 检查用户标签的合法性
            boolean isTagValid = true;
            // Tags are sent only if the map has no more than getTagMaxCount entries and every key
            // and value is non-empty and within its trimmed length limit. The first bad entry
            // stops the check.
            if (ListUtils.isNotEmpty(adOption.getTags())) {
                if (adOption.getTags().size() > adOption.getTagMaxCount()) {
                    isTagValid = false;
                    AdLogger.debug("Too many tags(" + adOption.getTags() + ">" + adOption.getTagMaxCount() + ")");
                } else {
                    for (Map.Entry<String, String> entry : adOption.getTags().entrySet()) {
                        // Length is measured after trimming, so with a key limit of 4 the key "
                        // city " passes as "city", while an empty key fails.
                        if (StringUtils.isEmpty(entry.getKey()) || entry.getKey().trim().length() > adOption.getTagKeyMaxLength()) {
                            AdLogger.debug(adOption.getAdId(), "Tag key '" + entry.getKey() + "' not valid(max length:" + adOption.getTagKeyMaxLength() + ")");
                            isTagValid = false;
                            break;
                        }

                        if (StringUtils.isEmpty(entry.getValue()) || entry.getValue().trim().length() > adOption.getTagValueMaxLength()) {
                            AdLogger.debug(adOption.getAdId(), "Tag value '" + entry.getValue() + "' of key '" + entry.getKey() + "' not valid(max length:" + adOption.getTagValueMaxLength() + ")");
                            isTagValid = false;
                            break;
                        }
                    }
                }

                // A failed check drops all tags, not only the bad entry; the request still goes
                // out, just without the tags parameter.
                if (isTagValid) {
                    String tags = JSON.toJSONString(adOption.getTags());
                    params.put("tags", tags);
                    AdLogger.debug(adOption.getAdId(), "upload tags:" + tags);
                } else {
                    AdLogger.debug("Ignore tags.");
                }
            }
        }
        return params;
    }

    @Override
    protected String getApiHost() {
        return adOption.getInterfaceDomain();
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }
}
