/*
 * Stand-in for Tencent's Midas pay plugin (a billing service), which is not part of this project
 * and cannot be had here. See UnipayPlugAPI for what it does.
 */
package com.tencent.unipay.request;

/** What to pay: the account, its session, the zone and the amount of game coins (saveValue). */
public class UnipayGameRequest {
	public String offerId;
	public String openId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String acctType;
	public byte[] resData;
	public boolean isCanChange;
	public String saveValue;
}
