package com.belvazo.msdk.api;

/**
 * Answer of an SDK server request, delivered on the main thread.
 */
public interface MRequestCallBack {
	/**
	 * content is the body of an HTTP 200 answer.
	 */
	void onRequestSuccess(String content);
	/**
	 * errorMsg holds either the HTTP status or the IO error's message.
	 */
	void onRequestError(String errorMsg);
}
