/*
 * Declares the calls a channel's SDK bridge answers: setup with an activity and context, teardown,
 * user and guest login, logout, payment and player-info updates.
 */
package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

/**
 * One channel's SDK bridge, driven by the channel manager.
 */
public interface IChannelSdk {
	void initSDK(Activity act, Context ctx);
	void destorySdk();
	void userLogin();
	void userLogout();
	void guestLogin();
	void pay(String uid, String playerId, String playerName, String serverId, String args);
	void updatePlayerInfo(String uid, String playerId, String level, String nickName, String serverId, String args);
}
