/*
 * Stand-in for Tencent's MSDK (QQ and WeChat sign-in), which is not part of this project and
 * cannot be had here. See WGPlatform for what it does.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;

import java.util.UUID;

/**
 * The sign-in stand-in: QQ and WeChat count as installed when their packages are on the device's
 * PackageManager, and WGLogin answers the observer on the main thread with a fresh account (new
 * open id and tokens). A test's own call to setNextLoginFlag may make the next answer a failure
 * flag, or NO_ANSWER for none at all (the player backed out of the QQ or WeChat app).
 */
public class WGPlatform {
	public static final int NO_ANSWER = -1;
	private static Activity activity;
	private static WGPlatformObserver observer;
	private static LoginRet record = new LoginRet();
	private static int nextLoginFlag = 0;

	public static void setNextLoginFlag(int flag) {
		nextLoginFlag = flag;
	}

	public static void Initialized(Activity act, MsdkBaseInfo baseInfo) {
		activity = act;
	}

	public static void WGSetPermission(int permissions) {
	}

	public static void WGSetObserver(WGPlatformObserver platformObserver) {
		observer = platformObserver;
	}

	public static void handleCallback(Intent intent) {
	}

	public static boolean wakeUpFromHall(Intent intent) {
		return false;
	}

	public static boolean WGIsPlatformInstalled(EPlatform platform) {
		String pkg = platform == EPlatform.ePlatform_QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void WGLogin(final EPlatform platform) {
		final int flag = nextLoginFlag;
		nextLoginFlag = 0;
		if (flag == NO_ANSWER) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LoginRet ret = new LoginRet();
				ret.flag = flag;
				ret.platform = platform == EPlatform.ePlatform_QQ ? WeGame.QQPLATID : WeGame.WXPLATID;
				if (flag == 0) {
					ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
					ret.pf = platform == EPlatform.ePlatform_QQ ? "qq_m_qq-android" : "wechat_wx-android";
					ret.pf_key = UUID.randomUUID().toString().replace("-", "");
					ret.accessToken = UUID.randomUUID().toString().replace("-", "");
					ret.payToken = UUID.randomUUID().toString().replace("-", "");
					record = ret;
				}
				observer.OnLoginNotify(ret);
			}
		});
	}

	/** Fills ret with the last successful login. */
	public static void WGGetLoginRecord(LoginRet ret) {
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
		ret.accessToken = record.accessToken;
		ret.payToken = record.payToken;
	}

	public static void WGRefreshWXToken() {
	}

	/** Signs the player out: the login record is cleared. */
	public static void WGLogout() {
		record = new LoginRet();
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
