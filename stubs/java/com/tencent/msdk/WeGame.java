/*
 * Stand-in for Tencent's MSDK (QQ and WeChat sign-in), which is not part of this project and
 * cannot be had here. See WGPlatform for what it does.
 */
package com.tencent.msdk;

/** The platform ids of a login record. */
public class WeGame {
	public static final int WXPLATID = 1;
	public static final int QQPLATID = 2;
	public static final int QQHALL = 3;
}
