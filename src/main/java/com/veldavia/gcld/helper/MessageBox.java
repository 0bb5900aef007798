package com.veldavia.gcld.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Static holder through which the engine's scripts show message boxes: the activity to show them
 * on and its context, set by the main activity.
 */
public class MessageBox {
	/**
	 * Static: the activity stays referenced until replaced, even after it is destroyed.
	 */
	private static Activity activity;
	private static Context context;

	public static void setActivity(Activity act) {
		activity = act;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
