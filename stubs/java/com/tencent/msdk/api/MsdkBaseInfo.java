/*
 * Stand-in for Tencent's MSDK (QQ and WeChat sign-in), which is not part of this project and
 * cannot be had here. See WGPlatform for what it does.
 */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String offerId;
	public String wxAppId;
	public String wxAppKey;
}
