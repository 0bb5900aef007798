/*
 * Singleton that the game's native side drives for channel login, logout, payment and player-info
 * calls, handing each to a BelvaZo instance created in initChannelManager. initChannelManager must
 * run first: it stores the activity and context, creates that delegate and registers the
 * BelvaZoCore init and account-switch listeners, and login, logout, pay and updatePlayerInfo would
 * throw NullPointerException on a null delegate if called earlier. Results go back to native code
 * as key-value messages built with the static native calls, which BelvaZo also uses.
 */
package com.veldavia.gcld.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veldavia.common.IChannelManager;
import com.veldavia.gcld.channel.sdk.Constants;
import com.veldavia.gcld.channel.sdk.BelvaZo;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ChannelManager implements IChannelManager {

    private final String TAG = "ChannelManager";
    private Activity activity;
	private static Context context;
	private BelvaZo channelSdk;
	private static final ChannelManager instance = new ChannelManager();
	private String appkey = "YOUR_BELVAZO_APP_KEY";
	private boolean isInitSuccess = false;
    public int channelId = 0;

	/**
	 * Native message protocol: a message opens with nativeMessageBegin, takes any number of typed
	 * key-value adds, and is sent by nativeMessageEnd, so the three must be called in that order.
	 */
	public static native void nativeMessageBegin();
	public static native void nativeAddBoolean(String key, boolean value);
	public static native void nativeAddInt(String key, int value);
	public static native void nativeAddFloat(String key, float value);
	public static native void nativeAddString(String key, String value);
	public static native void nativeMessageEnd();

	public static ChannelManager getInstance() {
		return instance;
	}


	@Override
	public void initChannelManager(final Activity act, Context ctx) {
		activity = act;
		context = ctx;
		// The delegate only stores the activity and context here; the SDK itself is initialised by
		// the BelvaZoCore call that follows.
		channelSdk = new BelvaZo();
		channelSdk.initSDK(activity, context);
        // The init result arrives asynchronously through this listener, which sets isInitSuccess;
        // only onSuccess returns focus to the Cocos2dx surface view.
        BelvaZoCore.getInstance().init(act, appkey, new SQResultListener() {
            @Override
            public void onFailture(int i, String s) {
                Log.e(TAG, "@@@ 初始化失败");
				isInitSuccess = false;
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Log.e(TAG, "@@@ 初始化完成");
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
				isInitSuccess = true;
            }
        });

        // 设置切换帐号的回调监听器
        BelvaZoCore.getInstance().setSwitchAccountListener(new SQResultListener() {
            @Override
            public void onFailture(int i, String s) {}

            @Override
            public void onSuccess(Bundle bundle) {
                // Game and partner ids are read from the SDK's app config at the moment of the
                // switch and sent with the new account's userid, username and token under action
                // switchAccount with state 1.
                SQAppConfig cfg = BelvaZoCore.getInstance().getAppConfig();
                String GID = cfg.getGameid();
                String PID = cfg.getPartner();
                nativeMessageBegin();
                nativeAddInt("state", 1);
                nativeAddString("action", "switchAccount");
                nativeAddString("pid", PID);
                nativeAddString("gid", GID);
                nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                // Bundle.getString yields null when the key is absent, so a missing field is
                // passed to native code as null.
                nativeAddString("userid", bundle.getString("userid"));
                nativeAddString("username",/*用户名*/ bundle.getString("username"));
                nativeAddString("token",/*用户token*/ bundle.getString("token"));
                nativeMessageEnd();
                Cocos2dxGLSurfaceView.getInstance().requestFocus();
            }
        });
	}

	@Override
	public void initSDK() {
	}



    @Override
	public String getChannelId(){
		// Every message's channelId field carries this same fixed string from Constants.
		return Constants.channel;
	}

	@Override
	public void login() {
        Log.e(TAG, "@@@ user login ");
        channelSdk.userLogin();
	}

	@Override
	public void logout() {
        channelSdk.userLogout();
	}

	@Override
	public void pay(String uid, String playerId, String playerName, String serverId, String args) {
		// args is passed through unparsed; BelvaZo.pay reads it as JSON.
		channelSdk.pay(uid, playerId, playerName, serverId, args);
	}

	@Override
	public void destorySDK() {
	}

	@Override
	public void updatePlayerInfo(String uid, String playerId, String grade, String nickName, String serverId, String args) {
        channelSdk.updatePlayerInfo(uid, playerId, grade, nickName, serverId, args);
	}

}
