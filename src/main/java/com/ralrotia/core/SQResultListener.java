package com.ralrotia.core;

import android.os.Bundle;

/**
 * Result of a call to the core's account and pay service.
 */
public interface SQResultListener {
	/**
	 * Same shape as the SDK's SQResultListener but a separate type. PayCompletionListener bridges
	 * the two.
	 */
	void onFailture(int code, String msg);
	void onSuccess(Bundle bundle);
}
