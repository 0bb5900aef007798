package com.belvazo.msdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of an SDK server request, in the order they were put.
 */
public class RequestParams {
	/**
	 * Insertion order is kept. Putting a key again keeps its first place and takes the new value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// null becomes "", so the key is still sent and encode never sees null.
		params.put(key, value == null ? "" : value);
	}

	/**
	 * The form-encoded body: key=value pairs joined by '&'.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Form encoding: "a b&c" becomes "a+b%26c".
				sb.append(URLEncoder.encode(e.getKey(), "utf-8")).append('=').append(URLEncoder.encode(e.getValue(), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
