/*
 * Handles the server's reply to an order request and, when the reply allows it, starts the actual
 * payment. handlePayResponse parses the JSON. State 1 carries a nested data string holding an
 * order id and a code. Any code other than -1 hands the stored order details and that order id to
 * owner.payApi.pay, with a PayCompletionListener chained to the same resultListener. Code -1
 * reports that payment is not enabled, state 0 forwards the server's message, and any parsing or
 * call error is logged and reported as failure -1.
 */
package com.belvazo.msdk.api.payment;

import android.content.Context;
import android.widget.Toast;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.AccountCache;
import com.belvazo.msdk.api.PayCallback;
import com.belvazo.msdk.api.SQResultListener;

import org.json.JSONObject;

class PayResultHandler implements PayCallback {
    final PayManager owner;

    private final Context context;
    private final String gameId;
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String productId;
    private final float unitPrice;
    private final int amount;
    private final String extraInfo;
    private final SQResultListener resultListener;
    private final String productName;
    private final int payType;

    /**
     * Every order detail is kept so that the later pay call uses exactly the values the order was
     * requested with.
     */
    PayResultHandler(PayManager payImpl, Context context, String gameId,
                     String serverId, String roleId, String roleName, String productId,
                     String productName, String extraInfo,
                     int amount, float unitPrice, int payType, SQResultListener resultListener) {
        this.owner = payImpl;
        this.context = context;
        this.gameId = gameId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.productId = productId;
        this.productName = productName;
        this.extraInfo = extraInfo;
        this.amount = amount;
        this.unitPrice = unitPrice;
        this.payType = payType;
        this.resultListener = resultListener;
    }

    @Override
    public void handlePayResponse(String responseStr) {

        try {
            JSONObject jo = new JSONObject(responseStr);
            // Only states 1 and 0 are handled; any other state returns without calling
            // resultListener at all.
            int state = jo.getInt("state");

            if (state == 1) {

                String data = jo.getString("data");
                // data is itself a JSON string inside the outer object, so it is parsed a second
                // time to read moid and code.
                JSONObject jobj = new JSONObject(data);
                String moid = jobj.getString("moid");
                int code = jobj.getInt("code");
                // The code is cached before it is checked, so a -1 is stored too.
                AccountCache.saveCode(context, code + "");
                if (code != -1) {

                    owner.payApi.pay(context, gameId, serverId, roleId, roleName,
                            productId, productName, extraInfo, amount, unitPrice,
                            payType, moid, new PayCompletionListener(this, resultListener));

                } else {
                    resultListener.onFailture(203, "未开启支付功能!");
                    BelvaZoCore.sendLog("未开启支付功能!");
                }

            } else if (state == 0) {

                resultListener.onFailture(-1, jo.getString("msg"));

            }

        } catch (Exception e) {
            // This catches missing keys and malformed JSON, and also any exception thrown
            // synchronously by payApi.pay, since that call sits inside the try block.
            BelvaZoCore.sendLog("37支付发生异常：" + e.getMessage());
            resultListener.onFailture(-1, "支付失败，请稍后重试");
        }

    }

    public void showToast(String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
