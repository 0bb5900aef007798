package com.belvazo.msdk.api;

import android.os.Bundle;

/** Keeps the last result an SDK call gave. */
public class RecordingListener implements SQResultListener {
	/**
	 * These stay null until the matching callback runs. onSuccess leaves code and msg as they
	 * were.
	 */
	public Integer code;
	public String msg;
	public Bundle bundle;

	@Override
	public void onFailture(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public void onSuccess(Bundle bundle) {
		this.bundle = bundle;
	}
}
