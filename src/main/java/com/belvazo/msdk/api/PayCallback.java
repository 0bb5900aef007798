package com.belvazo.msdk.api;

/**
 * Takes the SDK server's answer to an order request.
 */
public interface PayCallback {
	/**
	 * responseStr is the answer body exactly as received.
	 */
	void handlePayResponse(String responseStr);
}
