/*
 * Posts a password change, passing both the old and the new password through Digest.md5Text before
 * sending.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.security.Digest;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordApi extends AccountApi {

    public void changePassword(String oldPassword, String newPassword) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("oldPassword", Digest.md5Text(oldPassword)));
        params.add(new NameValuePair("newPassword", Digest.md5Text(newPassword)));
        // The response body is ignored, so success is signalled only by the call returning without
        // an exception.
        httpPost("/change-password/submit.htm", params);
    }

}
