package com.belvazo.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.payment.PayManager;
import com.belvazo.msdk.api.sdk.Platform;
import com.belvazo.msdk.api.sdk.TencentSDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's facade. init reads the SDK config (raw resource sdkconfig) and makes the platform:
 * TencentSDK when a QQ or WeChat app id is set, else PayManager on the SDK's own core. Every other
 * call is handed to that platform.
 */
public class BelvaZoCore {
	private static final String TAG = "BelvaZoCore";
	private static BelvaZoCore instance;
	private Platform platform;
	private SQAppConfig appConfig;
	private SQResultListener switchAccountListener;

	/**
	 * Synchronized so that two threads calling at once still share one instance, which is made on
	 * the first call.
	 */
	public static synchronized BelvaZoCore getInstance() {
		if (instance == null) {
			instance = new BelvaZoCore();
		}
		return instance;
	}

	/**
	 * On a config that cannot be read, or that lacks gameid, partner or url, the listener gets -1
	 * and no platform is made. The platform calls below then have none to hand to.
	 */
	public void init(Activity context, String appkey, SQResultListener listener) {
		InitBean initBean;
		try {
			JSONObject config = new JSONObject(MultiSDKUtils.readAll(context.getResources().openRawResource(
					MultiSDKUtils.getIdByName("sdkconfig", "raw", context.getPackageName(), context))));
			appConfig = new SQAppConfig(config.getString("gameid"), config.getString("partner"), appkey, config.getString("url"));
			initBean = new InitBean(config);
		} catch (Exception e) {
			sendLog("读取SDK配置失败:" + e);
			listener.onFailture(-1, "初始化失败");
			return;
		}
		// InitBean reads with optString, which gives "" for a missing key. Either id being present
		// is enough to choose TencentSDK.
		if (!"".equals(initBean.getAppid()) || !"".equals(initBean.getWxAppid())) {
			// The platform starts itself on the main looper after init returns, so the init result
			// reaches the listener later, not during this call.
			platform = new TencentSDK(context, initBean, listener);
		} else {
			platform = new PayManager(context, initBean, listener);
		}
	}

	public SQAppConfig getAppConfig() {
		return appConfig;
	}

	public void login(Context context, SQResultListener listener) {
		platform.login(context, listener);
	}

	public void changeAccount(Context context, SQResultListener listener) {
		platform.changeAccount(context, listener);
	}

	public void pay(Context context, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
			String drid, String drname, int drlevel, float dmoney, int dradio, SQResultListener listener) {
		platform.pay(context, doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio, listener);
	}

	public void submitRoleInfo(HashMap<String, String> infos) {
		platform.submitRoleInfo(infos);
	}

	public void creatRole(Context context, String serverId) {
		platform.creatRole(context, serverId);
	}

	/**
	 * The listener of an account switch made outside the game: the default platform registers it
	 * with its core's floating window when it starts; TencentSDK has no such switch.
	 */
	public void setSwitchAccountListener(SQResultListener listener) {
		// The default platform reads this once, when it starts. A listener set after that is not
		// handed to the core.
		switchAccountListener = listener;
	}

	public SQResultListener getSwitchAccountListener() {
		return switchAccountListener;
	}

	public void onResume() {
		platform.onResume();
	}

	public void onPause() {
		platform.onPause();
	}

	public void onStop() {
		platform.onStop();
	}

	public void onDestroy() {
		platform.onDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		platform.onActivityResult(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		platform.onNewIntent(intent);
	}

	public static void sendLog(String msg) {
		// Info level under the one tag, so every SDK message can be filtered together.
		Log.i(TAG, msg);
	}
}
