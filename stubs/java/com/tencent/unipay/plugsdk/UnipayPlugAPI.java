/*
 * Stand-in for Tencent's Midas pay plugin (a billing service), which is not part of this project
 * and cannot be had here. See UnipayPlugAPI for what it does.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;

/**
 * The billing stand-in: LaunchPay answers on the main thread, unpaid unless a test's own call to
 * setPaid has said the player pays. A request without an open id needs a login.
 */
public class UnipayPlugAPI {
	private static boolean paid = false;
	private String offerId;
	private String env;

	public static void setPaid(boolean playerPays) {
		paid = playerPays;
	}

	public UnipayPlugAPI(Context context) {
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void setEnv(String env) {
		this.env = env;
	}

	public void setLogEnable(boolean enable) {
	}

	public void LaunchPay(final UnipayGameRequest request, final IUnipayServiceCallBackPro callBack) {
		Log.i("UnipayPlugAPI", "LaunchPay offerId=" + offerId + " env=" + env + " saveValue=" + request.saveValue);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (request.openId == null || request.openId.length() == 0) {
						callBack.UnipayNeedLogin();
						return;
					}
					UnipayResponse response = new UnipayResponse();
					response.resultCode = paid ? 0 : 2;
					response.resultMsg = paid ? "" : "用户未支付";
					response.realSaveNum = paid ? Integer.parseInt(request.saveValue) : 0;
					callBack.UnipayCallBack(response);
				} catch (RemoteException e) {
					Log.e("UnipayPlugAPI", "callback failed", e);
				}
			}
		});
	}
}
