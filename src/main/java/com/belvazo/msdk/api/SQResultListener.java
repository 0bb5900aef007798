package com.belvazo.msdk.api;

import android.os.Bundle;

/**
 * Result of an SDK call: a code and message on failure, the result's values on success.
 */
public interface SQResultListener {
	/**
	 * The shown platforms send code -1 or 203.
	 */
	void onFailture(int code, String msg);
	/**
	 * The bundle's keys depend on the call. A login gives userid, username and token.
	 */
	void onSuccess(Bundle bundle);
}
