/*
 * Stand-in for Tencent's QQ Connect SDK, which is not part of this project: an instance per app
 * id. QQ sign-in itself runs through the MSDK stand-in (com.tencent.msdk).
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}
}
