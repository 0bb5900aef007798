/*
 * Stand-in for Tencent's MSDK (QQ and WeChat sign-in), which is not part of this project and
 * cannot be had here. See WGPlatform for what it does.
 */
package com.tencent.msdk.consts;

public enum EPlatform {
	ePlatform_Weixin, ePlatform_QQ
}
