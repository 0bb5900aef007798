package com.belvazo.msdk.api;

import org.json.JSONObject;

/**
 * The SDK config (raw resource sdkconfig, JSON): the login and pay platforms' ids and keys.
 */
public class InitBean {
	private final JSONObject config;

	public InitBean(JSONObject config) {
		this.config = config;
	}

	/** The QQ app id, also Midas' offer id. */
	public String getAppid() {
		// "" when the key is missing, which BelvaZoCore.init takes as no QQ app.
		return config.optString("appid");
	}

	public String getAppkey() {
		return config.optString("appkey");
	}

	public String getWxAppid() {
		return config.optString("wxappid");
	}

	public String getWxAppkey() {
		return config.optString("wxappkey");
	}

	/** 1 when Midas pays in its test environment. */
	public int getIsTencentPayTest() {
		// 0 when the key is missing.
		return config.optInt("isTencentPayTest");
	}

	/** 1 when the default platform shows its floating window. */
	public int getIsFloatWindow() {
		// The default of 1 keeps the window on when the key is missing.
		return config.optInt("isFloatWindow", 1);
	}
}
