package com.belvazo.msdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belvazo.msdk.api.sdk.TencentSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource lookup by name, the saved login data and installed-package checks.
 */
public class MultiSDKUtils {
	/**
	 * The record's key in the MULTI_PREFS store.
	 */
	private static final String YYB = "yyb";

	/** The id of a resource of the given type and package; 0 when there is none. */
	public static int getIdByName(String name, String type, String packageName, Context context) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/** The Tencent login record (JSON) saved after the last MSDK login; "" when there is none. */
	public static String getYYB(Context context) {
		return context.getSharedPreferences(TencentSDK.MULTI_PREFS, Context.MODE_PRIVATE).getString(YYB, "");
	}

	public static void setYYB(Context context, String json) {
		// commit writes on the calling thread before returning.
		context.getSharedPreferences(TencentSDK.MULTI_PREFS, Context.MODE_PRIVATE).edit().putString(YYB, json).commit();
	}

	/** The SDK server's token of the logged-in account; "" before a login. */
	public static String getToken(Context context) {
		// Reads the key that AccountCache.saveToken writes.
		return context.getSharedPreferences(TencentSDK.MULTI_PREFS, Context.MODE_PRIVATE).getString(AccountCache.TOKEN, "");
	}

	/**
	 * True when the package manager knows the package. On Android 11 and later, a package hidden
	 * by package visibility reads as not installed.
	 */
	public static boolean checkPackInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Reads a stream to its end as UTF-8 text and closes it. */
	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Read in 4096-byte chunks until read gives -1.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// Decoded once at the end, so a multi-byte character split across two reads stays whole.
		return bytes.toString("utf-8");
	}
}
