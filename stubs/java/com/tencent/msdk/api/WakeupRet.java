/*
 * Stand-in for Tencent's MSDK (QQ and WeChat sign-in), which is not part of this project and
 * cannot be had here. See WGPlatform for what it does.
 */
package com.tencent.msdk.api;

/** A wake-up from the QQ or WeChat app; the stand-in never sends one. */
public class WakeupRet {
}
