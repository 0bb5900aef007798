package com.belvazo.msdk.api.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.Platform;
import com.ralrotia.core.SQCore;
import com.ralrotia.service.FloatWindowService;

/**
 * The platform on the SDK's own core: the core's account and pay service (payApi) logs in, pays
 * and switches accounts, and the floating window runs while the platform does.
 */
public class PayManager extends Platform {
	/**
	 * The core's single instance, taken when the platform is made. It is ready before initPlatform
	 * runs.
	 */
	final SQCore payApi = SQCore.getInstance();

	public PayManager(Context context, InitBean initBean, SQResultListener initListener) {
		super(context, initBean, initListener);
	}

	/** Starts the floating window and registers the game's switch-account listener with the core. */
	@Override
	protected void initPlatform() {
		// The switch listener is read here, once. A later setSwitchAccountListener is not seen by
		// the core.
		payApi.setSwitchAccountListener(new AccountSwitchListener(this, BelvaZoCore.getInstance().getSwitchAccountListener()));
		// The service starts even when the switch is off. It is only told false.
		context.startService(new Intent(context, FloatWindowService.class)
				.putExtra(FloatWindowService.EXTRA_ENABLED, init.getIsFloatWindow() == 1));
		// Success is reported at once, with an empty bundle. No server call is made.
		initListener.onSuccess(new Bundle());
	}

	/** The account that the core logs in is saved the way an account switch saves it. */
	@Override
	protected void loginPlatform(SQResultListener loginListener) {
		// Platform.login has already kept loginListener in listener.
		payApi.login(context, new AccountSwitchListener(this, loginListener));
	}

	/** The order answer goes to PayResultHandler, which pays it through the core. */
	@Override
	public void pay(Context payContext, String doid, String dpt, String dcn, String dsid, String dsname, String dext,
			String drid, String drname, int drlevel, float dmoney, int dradio, final SQResultListener listener) {
		// Kept before the request, as Platform.pay does.
		this.dmoney = dmoney;
		// One product of the game's order at the order's money, paid in the core's default way (0).
		final PayResultHandler handler = new PayResultHandler(this, payContext, BelvaZoCore.getInstance().getAppConfig().getGameid(),
				dsid, drid, drname, doid, dpt, dext, 1, dmoney, 0, listener);
		// The order answer goes whole to the handler whatever its state. Only a network error is
		// answered here.
		new MRequestManager(context).payOrderRequest(orderParams(doid, dpt, dcn, dsid, dsname, dext, drid, drname, drlevel, dmoney, dradio),
				new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				handler.handlePayResponse(content);
			}

			@Override
			public void onRequestError(String errorMsg) {
				// Code 203, as Platform.pay uses for a network error.
				listener.onFailture(203, errorMsg);
			}
		}, false);
	}

	/** Not reached: pay hands the order answer to PayResultHandler. */
	@Override
	protected void payPlatform(Context context, String doid, String dpt, String dcn, String dsid, String dsname,
			String dext, String drid, String drname, int drlevel, float dmoney, int dradio, String moid, String data,
			SQResultListener payListener) {
	}

	@Override
	public void onDestroy() {
		// Stopping the service hides the window in the service's onDestroy.
		context.stopService(new Intent(context, FloatWindowService.class));
	}
}
