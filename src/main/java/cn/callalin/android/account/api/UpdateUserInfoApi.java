/*
 * Sends a partial profile update: only the fields set on the given UpdateUserInfo are posted, and
 * the server's reply is parsed back into an UpdateUserInfo.
 */
package cn.callalin.android.account.api;

import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserInfoApi extends AccountApi {

    public UpdateUserInfo updateUserInfo(UpdateUserInfo userInfo) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each field is skipped when it is null. A call with only nickname set posts a single
        // nickname parameter, and a call with nothing set posts an empty list.
        if (userInfo.getNickname() != null) {
            params.add(new NameValuePair("nickname", userInfo.getNickname()));
        }
        // Gender is sent as the name of its enum constant.
        if (userInfo.getGender() != null && userInfo.getGender().name() != null) {
            params.add(new NameValuePair("gender", userInfo.getGender().name()));
        }
        if (userInfo.getAvatar() != null) {
            params.add(new NameValuePair("avatar", userInfo.getAvatar()));
        }
        if (userInfo.getBirthday() != null) {
            params.add(new NameValuePair("birthday", userInfo.getBirthday()));
        }
        if (userInfo.getCityCode() != null) {
            params.add(new NameValuePair("cityCode", userInfo.getCityCode()));
        }
        if (userInfo.getCityName() != null) {
            params.add(new NameValuePair("cityName", userInfo.getCityName()));
        }
        if (userInfo.getDescription() != null) {
            params.add(new NameValuePair("description", userInfo.getDescription()));
        }

        // super.httpPost is the same inherited method that the other APIs call unqualified,
        // because this class does not override it.
        ApiResponse response = super.httpPost("/api/open/v2/callalin-user/update.htm", params);
        return response.getData(UpdateUserInfo.class);
    }

}
