/*
 * Stand-in for Tencent's MSDK (QQ and WeChat sign-in), which is not part of this project and
 * cannot be had here. See WGPlatform for what it does.
 */
package com.tencent.msdk.api;

/** A login result: flag 0 is success; the account's open id, pf data and tokens. */
public class LoginRet {
	public static final int TOKEN_ACCESS = 1;
	public static final int TOKEN_PAY = 2;
	public int flag;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	String accessToken = "";
	String payToken = "";

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenByType(int type) {
		return type == TOKEN_PAY ? payToken : accessToken;
	}

	@Override
	public String toString() {
		return "LoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + ", pf=" + pf + "}";
	}
}
