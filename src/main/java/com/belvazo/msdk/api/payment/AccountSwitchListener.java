/*
 * Adapts the core's account-switch result to the API's SQResultListener. Failures are logged and
 * passed on unchanged. A success stores the new user name, id and token through AccountCache using
 * the PayManager's context. It then adds the configured game id and partner to the same bundle
 * before forwarding it.
 */
package com.belvazo.msdk.api.payment;

import android.os.Bundle;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.AccountCache;
import com.belvazo.msdk.api.SQAppConfig;
import com.ralrotia.core.SQResultListener;

class AccountSwitchListener implements SQResultListener {
    final PayManager owner;
    private final com.belvazo.msdk.api.SQResultListener callback;
    AccountSwitchListener(PayManager paymentImpl, com.belvazo.msdk.api.SQResultListener callback) {
        this.owner = paymentImpl;

        this.callback = callback;
    }

    @Override
    public void onFailture(int i, String s) {
        BelvaZoCore.sendLog("悬浮窗切换账号失败");
        callback.onFailture(i, s);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        BelvaZoCore.sendLog("悬浮窗切换账号成功");
        String uid = bundle.getString("userid");
        String name = bundle.getString("username");
        String token = bundle.getString("token");

        AccountCache.saveUserName(owner.context, name);
        AccountCache.saveUserId(owner.context, uid);
        AccountCache.saveToken(owner.context, token);

        SQAppConfig appConfig = BelvaZoCore.getInstance().getAppConfig();
        // The incoming bundle is changed in place, so the callback receives gid and pid alongside
        // userid, username and token.
        bundle.putString("gid",appConfig.getGameid());
        bundle.putString("pid",appConfig.getPartner());

        callback.onSuccess(bundle);
    }

}
