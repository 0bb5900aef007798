/*
 * Stand-in for Tencent's Midas pay plugin (a billing service), which is not part of this project
 * and cannot be had here. See UnipayPlugAPI for what it does.
 */
package com.tencent.unipay.plugsdk;

/** A pay result: resultCode 0 is paid. */
public class UnipayResponse {
	public int resultCode;
	public int payChannel;
	public int payState;
	public int provideState;
	public int realSaveNum;
	public String resultMsg;
	public String extendInfo;
}
