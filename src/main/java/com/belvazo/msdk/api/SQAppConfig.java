package com.belvazo.msdk.api;

/**
 * The game's identity at the SDK server, and how to reach that server.
 */
public class SQAppConfig {
	private final String gameid;
	private final String partner;
	/** Sent with each SDK server request. */
	final String appkey;
	/** The SDK server's base address. */
	final String url;

	/**
	 * Values are kept as given. None is checked.
	 */
	public SQAppConfig(String gameid, String partner, String appkey, String url) {
		this.gameid = gameid;
		this.partner = partner;
		this.appkey = appkey;
		this.url = url;
	}

	public String getGameid() {
		return gameid;
	}

	public String getPartner() {
		return partner;
	}
}
