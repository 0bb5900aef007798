/*
 * Each SDK call is posted to the UI thread through the stored activity, so initSDK must have
 * stored it before any other method runs. Login and account change share one success path that
 * reads game and partner ids from the SDK config and sends a login message carrying the user's id,
 * name and token; their failures only log and show a toast. Payment and role reporting read their
 * extra fields from a JSON args string, and a parse error stops the SDK call it precedes.
 */
package com.veldavia.gcld.channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.veldavia.common.IChannelSdk;
import com.veldavia.gcld.channel.ChannelManager;
import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.SQAppConfig;
import com.belvazo.msdk.api.SQResultListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the game's channel calls to the BelvaZoCore SDK. Results are sent to native code through
 * ChannelManager's message calls.
 */
public class BelvaZo implements IChannelSdk {
    private final String TAG = "BelvaZo";
    private Activity activity;
    private Context context;
    public boolean isInitSuccess = false;
    private String appkey = "YOUR_BELVAZO_APP_KEY";

	@Override
	public void initSDK(Activity act, Context ctx) {
        activity = act;
        context = ctx;
        Log.e(TAG, "@@@ qqqqqq");



    }

	@Override
	public void destorySdk() {
	}

	@Override
	public void userLogin() {
        Log.e(TAG, "@@@ user login ");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK login UI is started on the UI thread, and its listener reports back
                // asynchronously.
                BelvaZoCore.getInstance().login(activity, new SQResultListener() {
                    @Override
                    public void onFailture(int i, String s) {
                        Log.e(TAG, "@@@ user login failed");
                        Log.e("错误码:", String.format("%s", i));
                        Log.e("错误原因", s);
                        // The SDK's failure message is shown to the player as is; nothing is sent
                        // to native code on failure.
                        Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.e(TAG, "@@@ user login onSuccess");
                        SQAppConfig cfg = BelvaZoCore.getInstance().getAppConfig();
                        String GID = cfg.getGameid();
                        String PID = cfg.getPartner();
                        // Message fields are state 1, action login, pid and gid from the app
                        // config, the fixed channel id, then userid, username and token from the
                        // result bundle, where an absent key gives null.
                        ChannelManager.nativeMessageBegin();
                        ChannelManager.nativeAddInt("state", 1);
                        ChannelManager.nativeAddString("action", "login");
                        ChannelManager.nativeAddString("pid", PID);
                        ChannelManager.nativeAddString("gid", GID);
                        ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                        ChannelManager.nativeAddString("userid",/*用户ID*/bundle.getString("userid"));
                        ChannelManager.nativeAddString("username",/*用户名*/bundle.getString("username"));
                        ChannelManager.nativeAddString("token",/*用户token*/bundle.getString("token"));
                        ChannelManager.nativeMessageEnd();
                        Cocos2dxGLSurfaceView.getInstance().requestFocus();
                    }
                });
            }
        });
	}

	@Override
	public void userLogout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logout goes through the SDK's changeAccount flow; on success the new account is
                // sent with the same action login message that userLogin builds.
                BelvaZoCore.getInstance().changeAccount(activity, new SQResultListener() {
                    @Override
                    public void onFailture(int i, String s) {
                        Log.e(TAG, "@@@ user changeAccount failed");
                        Log.e("错误码:", String.format("%s", i));
                        Log.e("错误原因", s);
                        Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        Log.e(TAG, "@@@ user changeAccount onSuccess");
                        SQAppConfig cfg = BelvaZoCore.getInstance().getAppConfig();
                        String GID = cfg.getGameid();
                        String PID = cfg.getPartner();
                        ChannelManager.nativeMessageBegin();
                        ChannelManager.nativeAddInt("state", 1);
                        ChannelManager.nativeAddString("action", "login");
                        ChannelManager.nativeAddString("pid", PID);
                        ChannelManager.nativeAddString("gid", GID);
                        ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                        ChannelManager.nativeAddString("userid",/*用户ID*/bundle.getString("userid"));
                        ChannelManager.nativeAddString("username",/*用户名*/bundle.getString("username"));
                        ChannelManager.nativeAddString("token",/*用户token*/bundle.getString("token"));
                        ChannelManager.nativeMessageEnd();
                        Cocos2dxGLSurfaceView.getInstance().requestFocus();
                    }
                });
            }
        });
	}

	@Override
	public void guestLogin() {
        // Makes no SDK call; it only gives input focus back to the game view.
        Cocos2dxGLSurfaceView.getInstance().requestFocus();
	}

	@Override
	public void pay(final String uid, final String playerId, final String playerName, final String serverId, final String args) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // args must be a JSON object with orderId, money, gold and itemId; a missing
                    // or mistyped key throws JSONException, caught below, and no payment starts.
                    JSONObject obj = new JSONObject(args);
                    String orderId = obj.getString("orderId");
                    // Integer division drops the remainder: money 650 gives price 6, and money 99
                    // gives 0.
                    int price =  obj.getInt("money")/100;
                    String gold = obj.getString("gold");
                    String itemId = obj.getString("itemId");
                    String.format("%s金币", gold);

                    // Joins serverId, itemId, playerId and uid with underscores, so serverId 3,
                    // itemId 12, playerId 77 and uid abc give 3_12_77_abc.
                    final String privateData = String.format("%s_%s_%s_%s" , serverId, itemId, playerId, uid);
                    // After the context come the order id, two fixed item labels, the server id,
                    // an empty string, privateData, role id and name, then the numbers 1, price
                    // and 10; only a successful payment returns focus to the game view.
                    BelvaZoCore.getInstance().pay(context, orderId, "一堆金币", "金币", serverId, "", privateData, playerId, playerName, 1, price, 10, new SQResultListener() {
                        @Override
                        public void onFailture(int i, String s) {
                            Log.e(TAG, "@@@ user pay failed");
                        }

                        @Override
                        public void onSuccess(Bundle bundle) {
                            Log.e(TAG, "@@@ user pay success");
                            Cocos2dxGLSurfaceView.getInstance().requestFocus();
                        }
                    });

                } catch (JSONException e) {
                    // The caller receives no result on a JSON error; the trace is only printed.
                    e.printStackTrace();
                }
            }
        });
	}

    @Override
    public void updatePlayerInfo(final String uid, final String playerId, final String level, final String nickName, final String serverId, final String args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // serverName, playerGold and vipLv must be present; if any is missing, the
                    // JSONException skips role submission entirely.
                    JSONObject obj = new JSONObject(args);
                    String serverName =  obj.getString("serverName");
                    String playerGold =  obj.getString("playerGold");
                    String vipLv = obj.getString("vipLv");

                    // Role fields for submitRoleInfo, mixing the method's parameters with values
                    // from args; the guild name is always sent empty.
                    HashMap<String, String> roleInfo = new HashMap<String, String>();
                    roleInfo.put("serverId", serverId);//角色所在的服id
                    roleInfo.put("serverName", serverName);//角色所在的服名称
                    roleInfo.put("roleId", playerId);//角色id
                    roleInfo.put("roleName", nickName);//角色名
                    roleInfo.put("roleLevel", level);//角色等级
                    roleInfo.put("balance", playerGold);//角色游戏内货币
                    roleInfo.put("partyName", "");//角色所在工会
                    roleInfo.put("vipLevel", vipLv);//角色vip等级
                    BelvaZoCore.getInstance().submitRoleInfo(roleInfo);
                    Log.e(TAG, "@@@ user updatePlayerInfo");
                    // isCreateRole is read only after the role info is submitted, so a missing key
                    // still submits the role but skips creatRole.
                    Boolean isCreateRole = obj.getBoolean("isCreateRole");

                    if(isCreateRole){
                        BelvaZoCore.getInstance().creatRole(context, serverId);
                        
                        System.out.println("创建角色");
                    }else{
                        System.out.println("没有创建角色");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

}
