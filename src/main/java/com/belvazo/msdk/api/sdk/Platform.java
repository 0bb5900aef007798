package com.belvazo.msdk.api.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.AccountCache;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.http.RequestParams;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A login and pay platform under BelvaZoCore. It starts itself (initPlatform) on the main looper
 * once it is made, so a subclass's constructor has finished first. Login and pay go through the
 * SDK server: login ends in loginSuccessCallBack, pay asks for an order and hands it to
 * payPlatform.
 */
public abstract class Platform {
	/**
	 * Static: every platform and every request uses the context of the platform made last.
	 */
	public static Context context;
	protected InitBean init;
	protected SQResultListener initListener;
	/** The listener of the current login. */
	protected SQResultListener listener;
	/** The platform's login data sent with an order. */
	protected String pdata;
	/** True while a login or pay is under way. */
	protected boolean isRequesting;
	/** The role last submitted. */
	protected HashMap<String, String> userMap;
	/** The money of the current pay. */
	protected float dmoney;

	public Platform(Context context, InitBean initBean, SQResultListener initListener) {
		// Set before the post, so initPlatform already sees it.
		Platform.context = context;
		this.init = initBean;
		this.initListener = initListener;
		// Posted, so initPlatform runs after this constructor and the subclass's constructor and
		// field initialisers have finished.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initPlatform();
			}
		});
	}

	protected abstract void initPlatform();

	protected abstract void loginPlatform(SQResultListener loginListener);

	/**
	 * Pays an order that the SDK server has made: moid is its id and data the order's details.
	 */
	protected abstract void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname,
			String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data,
			SQResultListener payListener);

	public void login(Context context, SQResultListener listener) {
		// Kept before loginPlatform, which may answer at once.
		this.listener = listener;
		loginPlatform(listener);
	}

	/**
	 * Does nothing here. BelvaZoCore offers no logout.
	 */
	public void logout(Context context, SQResultListener listener) {
	}

	/**
	 * Switching account is a fresh login, with the same listener handling.
	 */
	public void changeAccount(Context context, SQResultListener listener) {
		login(context, listener);
	}

	/**
	 * Asks the SDK server for an order; state 1 hands its id and data to payPlatform, any other
	 * state gives the server's message to the listener.
	 */
	public void pay(final Context payContext, final String doid, final String dpt, final String dcn, final String dsid,
			final String dsname, final String dext, final String drid, final String drname, final int drlevel,
			final float dmoney, final int dradio, final SQResultListener listener) {
		this.dmoney = dmoney;
		// The request uses the static context. payContext only goes on to payPlatform.
		new MRequestManager(context).payOrderRequest(orderParams(doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio),
				new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jo = new JSONObject(content);
					// A missing state throws and gives the generic failure below.
					if (jo.getInt("state") == 1) {
						JSONObject data = jo.getJSONObject("data");
						// isRequesting is not cleared on this path. Exceptions thrown inside
						// payPlatform land in the catch below.
						payPlatform(payContext, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio,
								data.getString("moid"), data.toString(), listener);
					} else {
						isRequesting = false;
						// The server's own message, with -1. A network failure gives 203 instead.
						listener.onFailture(-1, jo.getString("msg"));
					}
				} catch (Exception e) {
					isRequesting = false;
					listener.onFailture(-1, "支付失败，请稍后重试");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				isRequesting = false;
				listener.onFailture(203, errorMsg);
			}
		}, false);
	}

	/** The order request: the game's order, product, server, role and money, with pdata and the token. */
	protected RequestParams orderParams(String doid, String dpt, String dcn, String dsid, String dsname, String dext,
			String drid, String drname, int drlevel, float dmoney, int dradio) {
		RequestParams params = new RequestParams();
		params.put("doid", doid);
		params.put("dpt", dpt);
		params.put("dcn", dcn);
		params.put("dsid", dsid);
		params.put("dsname", dsname);
		params.put("dext", dext);
		params.put("drid", drid);
		params.put("drname", drname);
		// Java's decimal text: drlevel 30 gives "30", dmoney 6 gives "6.0" and 0.1f gives "0.1".
		params.put("drlevel", drlevel + "");
		params.put("dmoney", dmoney + "");
		params.put("dradio", dradio + "");
		// pdata is null until a platform sets it, and is sent as "".
		params.put("pdata", pdata);
		// "" before a login.
		params.put("token", MultiSDKUtils.getToken(context));
		return params;
	}

	/**
	 * Reads the SDK server's answer to a login: on state 1 the account is saved and the listener
	 * gets userid, username and token; otherwise the listener gets the server's message.
	 */
	protected void loginSuccessCallBack(String content, SQResultListener listener) {
		try {
			JSONObject jo = new JSONObject(content);
			// Every state but 1, 0 included, is a refusal with the server's message.
			if (jo.getInt("state") != 1) {
				listener.onFailture(203, jo.getString("msg"));
				return;
			}
			JSONObject data = jo.getJSONObject("data");
			Bundle bundle = new Bundle();
			// All three fields are read before anything is saved, so an answer missing one saves
			// nothing.
			bundle.putString("userid", data.getString("userid"));
			bundle.putString("username", data.getString("username"));
			bundle.putString("token", data.getString("token"));
			AccountCache.saveUserName(context, bundle.getString("username"));
			AccountCache.saveUserId(context, bundle.getString("userid"));
			AccountCache.saveToken(context, bundle.getString("token"));
			BelvaZoCore.sendLog("登录成功 userid=" + bundle.getString("userid"));
			// Called after the save, so the game's listener already finds the account in the
			// store.
			listener.onSuccess(bundle);
		} catch (Exception e) {
			// A malformed answer also gives 203, like a server refusal.
			listener.onFailture(203, "登录失败，请稍后重试");
		}
	}

	public static String mapToJson(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	public void submitRoleInfo(HashMap<String, String> infos) {
		// The map itself is kept, not copied. Later changes to it show in creatRole.
		userMap = infos;
	}

	/** Reports the submitted role, created on the given server, to the SDK server. */
	public void creatRole(Context context, String serverId) {
		RequestParams params = new RequestParams();
		params.put("dsid", serverId);
		// The role from the last submitRoleInfo.
		params.put("roleinfo", mapToJson(userMap));
		params.put("token", MultiSDKUtils.getToken(context));
		// The result is only logged and never reaches the game.
		new MRequestManager(context).creatRoleRequest(params, new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				BelvaZoCore.sendLog("创建角色上报成功");
			}

			@Override
			public void onRequestError(String errorMsg) {
				BelvaZoCore.sendLog("创建角色上报失败:" + errorMsg);
			}
		}, false);
	}

	/**
	 * These lifecycle hooks do nothing by default. Subclasses override the ones they need.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
