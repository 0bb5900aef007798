/*
 * Stand-in for the SDK core's account and pay service (sign-in and billing), which is not part of
 * this project: login and account changes answer at once with a fresh account; pay answers unpaid
 * unless a test's own call to setPaid has said the player pays.
 */
package com.ralrotia.core;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class SQCore {
	private static final SQCore instance = new SQCore();
	private static boolean paid = false;
	private int accounts = 0;
	private SQResultListener switchAccountListener;

	public static SQCore getInstance() {
		return instance;
	}

	public static void setPaid(boolean playerPays) {
		paid = playerPays;
	}

	private Bundle newAccount() {
		accounts++;
		Bundle bundle = new Bundle();
		bundle.putString("userid", "9" + (100000 + accounts));
		bundle.putString("username", "player" + accounts);
		bundle.putString("token", UUID.randomUUID().toString().replace("-", ""));
		return bundle;
	}

	public void login(Context context, SQResultListener listener) {
		listener.onSuccess(newAccount());
	}

	/** The new account goes to the switch-account listener. */
	public void changeAccount(Context context) {
		if (switchAccountListener != null) {
			switchAccountListener.onSuccess(newAccount());
		}
	}

	public void setSwitchAccountListener(SQResultListener listener) {
		switchAccountListener = listener;
	}

	public void pay(Context context, String gameId, String serverId, String roleId, String roleName, String productId,
			String productName, String extraInfo, int amount, float unitPrice, int payType, String moid,
			SQResultListener listener) {
		if (!paid) {
			listener.onFailture(203, "用户未支付");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("moid", moid);
		listener.onSuccess(bundle);
	}
}
