package com.ralrotia.utils;

import android.content.Context;

import com.belvazo.msdk.api.MultiSDKUtils;

/**
 * The core's lookups: the logged-in account's token and resources by name.
 */
public class Util {

	/** "" while nobody is logged in. */
	public static String getToken(Context context) {
		// The same store as the SDK, so the core sees the SDK's login.
		return MultiSDKUtils.getToken(context);
	}

	public static int getIdByName(String name, String type, String packageName, Context context) {
		// The same lookup the SDK uses: 0 when there is no such resource.
		return MultiSDKUtils.getIdByName(name, type, packageName, context);
	}
}
