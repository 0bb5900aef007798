package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

/**
 * The channel layer as the engine's scripts see it: one manager per game, started with the main
 * activity.
 */
public interface IChannelManager {
	/**
	 * act and ctx come from the main activity.
	 */
	void initChannelManager(Activity act, Context ctx);
	void initSDK();
	String getChannelId();
	void login();
	void logout();
	/**
	 * pay's arguments are strings, passed as the scripts give them.
	 */
	void pay(String uid, String playerId, String playerName, String serverId, String args);
	/**
	 * Pairs with initSDK.
	 */
	void destorySDK();
	void updatePlayerInfo(String uid, String playerId, String grade, String nickName, String serverId, String args);
}
