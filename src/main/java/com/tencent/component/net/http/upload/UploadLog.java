package com.tencent.component.net.http.upload;

import android.util.Log;

/**
 * The upload code's debug log.
 */
public class UploadLog {

	public static void d(String tag, String msg) {
		// Debug level, written on every call.
		Log.d(tag, msg);
	}
}
