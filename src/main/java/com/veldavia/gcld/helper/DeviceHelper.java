package com.veldavia.gcld.helper;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * Static holder through which the engine's scripts reach the device: the clipboard and the
 * application context, set by the main activity.
 */
public class DeviceHelper {
	private static ClipboardManager clipboard;
	/**
	 * Static: what is set here stays reachable until it is replaced.
	 */
	private static Context context;

	public static void setClipboard(ClipboardManager manager) {
		clipboard = manager;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
