package com.belvazo.msdk.api;

import android.content.Context;

import com.belvazo.msdk.api.sdk.TencentSDK;

/**
 * Keeps the logged-in account in the SDK's preferences store.
 */
public class AccountCache {
	/**
	 * Package-visible so that MultiSDKUtils.getToken reads the same key that saveToken writes.
	 */
	static final String TOKEN = "token";

	public static void saveUserName(Context context, String value) {
		save(context, "username", value);
	}

	public static void saveUserId(Context context, String value) {
		save(context, "userid", value);
	}

	public static void saveToken(Context context, String value) {
		save(context, TOKEN, value);
	}

	/** The pay switch code of the last order answer. */
	public static void saveCode(Context context, String value) {
		save(context, "code", value);
	}

	private static void save(Context context, String key, String value) {
		// commit writes on the calling thread before returning, so a read right after sees the new
		// value.
		context.getSharedPreferences(TencentSDK.MULTI_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
