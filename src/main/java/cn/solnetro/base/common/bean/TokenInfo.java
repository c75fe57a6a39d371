/*
 * Caches the login token in a static field backed by the "Login"/"Token" preference. getToken
 * reloads it when the field is null or empty, and clear blanks the preference and drops the field.
 */
package cn.solnetro.base.common.bean;

import android.text.TextUtils;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;

public class TokenInfo {
	
	private static String token;

	public static void setToken(String token) {
        TokenInfo.token = token;
		PreferenceUtils.putString("Login", "Token", token);
	}
	
	public static String getToken() {
		if (TextUtils.isEmpty(token)) {       // 内存中没有时从本地读取
			token = PreferenceUtils.getString("Login", "Token", "");
		}
		
		// Only "***" or "" is logged, so the token value itself is not written to the log.
		LogUtils.error("token", TextUtils.isEmpty(token) ? "" : "***");
		return token;
	}
	
	public static void clear() {
		PreferenceUtils.putString("Login", "Token", "");
        token = null;
	}
	
}
