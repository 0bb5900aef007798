/*
 * Stand-in for Tencent's analytics SDK, which is not part of this project: it writes each event
 * to the Android log (tag StatService) instead of sending it.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
	private static final String TAG = "StatService";

	public static void trackCustomKVEvent(Context context, String event, Properties properties) {
		Log.i(TAG, "event " + event + (properties == null ? "" : " " + properties));
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause");
	}
}
