package com.belvazo.msdk.api.payment;

import android.os.Bundle;

import com.belvazo.msdk.api.SQResultListener;

/**
 * Passes the core's pay result on to the game's listener; a failure is also shown as a toast.
 */
class PayCompletionListener implements com.ralrotia.core.SQResultListener {
	private final PayResultHandler handler;
	private final SQResultListener listener;

	/**
	 * The core's listener and the SDK's have the same methods but are distinct types. This class
	 * bridges them.
	 */
	PayCompletionListener(PayResultHandler handler, SQResultListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void onFailture(int code, String msg) {
		// The toast comes first, then the game's listener.
		handler.showToast(msg);
		listener.onFailture(code, msg);
	}

	@Override
	public void onSuccess(Bundle bundle) {
		listener.onSuccess(bundle);
	}
}
