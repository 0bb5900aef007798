/*
 * Connects the host SDK's Platform flow to Tencent MSDK for QQ or WeChat login, and to a
 * server-checked payment flow that either spends an existing game-coin balance or opens
 * TencentPayActivity. initPlatform must run first: it picks QQ-only, WeChat-only or dialog mode,
 * initializes WGPlatform and registers MsdkCallback. A login sets static listeners and flags, and
 * MsdkCallback.OnLoginNotify later clears them. On success, letUserLogin verifies the token with
 * the server and stores a JSON token string that pay and paySecond read back. onResume posts a
 * 1.5-second check that reports a cancel when a launched login never produced a callback.
 * checkPayPlugin and the static file, preference and version helpers make sure the payment plugin
 * package is installed and current before pay continues.
 */
package com.belvazo.msdk.api.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.TencentPayActivity;
import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.http.RequestParams;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;
import com.tencent.stat.StatService;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 腾讯MSDK渠道：QQ/微信登录与米大师支付。
 * 调起登录后若1.5秒内（onResume延迟检测）未收到腾讯回调，则视为取消登录。
 */
public class TencentSDK extends Platform {

	/**
	 * Name of the SharedPreferences file used by setCommonPrefsInt and getCommonPrefsInt;
	 * checkPayPlugin keeps the last checked app versionCode there under APP_VERSION.
	 */
	public static final String MULTI_PREFS = "sqPrefs";
	/**
	 * Overwritten by each constructor call and used by StatService calls and the plugin checks, so
	 * the context of the most recently constructed instance is the one used.
	 */
	public static Context mcontext;
	/**
	 * Static listener replaced on every login or changeAccount call; OnLoginNotify, the chooser
	 * dialog, the install checks and the onResume cancel check all report to this field.
	 */
	public static SQResultListener loginListener;
	/**
	 * Set in pay and read by the pay dialog buttons; inside payPlatform a parameter with the same
	 * name hides this field.
	 */
	public static SQResultListener payListener;
	private Tencent tencent;
	/**
	 * Preference key under which checkPayPlugin records the host app versionCode that the plugin
	 * was last compared against.
	 */
	private final String APP_VERSION = "sqAppVersion";
	
	public static boolean isPayTest=true;//是否为米大师测试支付
	public static String offerId="";//米大师应用id
	public static boolean isQQInstallFisrtCheck = false;
	public static boolean isLoginSuccess = false;//登陆成功
	public static boolean isLoginFailed = false;//登录失败
	public static String tencentType = "0";//用以区分QQ与微信登录，0为QQ登录，1为微信登录
	private boolean hasLoginCallback = false; //是否有腾讯登录回调，无回调则认为登录失败
	private boolean hasWXLogin = false;  //是否已调起微信登录
	private boolean hasQQLogin = false;  //是否已调起QQ登录
	private static boolean isOnlyQQ = false; //是否只接入QQ登录，若True则登陆为QQ登录
	private static boolean isOnlyWeiXin = false; //是否只接入微信登录，若True则登陆为微信登录
	/**
	 * Built on the first showLoginDialog call and reused after that; its dismiss listener reports
	 * a cancel only while isLoginCancle is true.
	 */
	private Dialog loginDialog;
	
	public TencentSDK(Context context, InitBean initBean,
			SQResultListener initListener) {
		super(context, initBean, initListener);
		mcontext=context;
	}

	@Override
	protected void initPlatform() {
		// offerId, qqAppId and baseInfo.offerId all take the same init.getAppid() value; isPayTest
		// is true only when the config value equals 1.
		offerId=init.getAppid(); //初始化米大师id
		isPayTest= init.getIsTencentPayTest()==1;//初始化是否为测试支付
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId      = init.getAppid(); 
		baseInfo.qqAppKey     = init.getAppkey();
		baseInfo.offerId      = init.getAppid();
		baseInfo.wxAppId      = init.getWxAppid();
		baseInfo.wxAppKey     = init.getWxAppkey();
		BelvaZoCore.sendLog("qqAppId:"+init.getAppid()+" wxAppId:"+init.getWxAppid());

		// Because && binds tighter than ||, WeChat-only mode applies when the QQ id is null, or
		// when it is empty and a WeChat id is non-null.
		if (baseInfo.qqAppId == null || "".equals(baseInfo.qqAppId) && baseInfo.wxAppId != null) {
			isOnlyQQ = false;
			isOnlyWeiXin = true;
			BelvaZoCore.sendLog("只接入--微信");
		}else if (baseInfo.wxAppId == null || "".equals(baseInfo.wxAppId) && baseInfo.qqAppId != null) {
			isOnlyQQ = true;
			isOnlyWeiXin = false;
			BelvaZoCore.sendLog("只接入--QQ");
		}else {
			isOnlyQQ = false;
			isOnlyWeiXin = false;
			BelvaZoCore.sendLog("接入--QQ&微信--");
		}
			
		// !! 创建QQ互联实例
		tencent = Tencent.createInstance(init.getAppid(), context);

		// !! 初始化 msdk
		WGPlatform.Initialized((Activity) context, baseInfo);
		WGPlatform.WGSetPermission(16777215);//开启平台权限。
		// !! 设置登录回调
		WGPlatform.WGSetObserver(new MsdkCallback());
		// !! 处理启动Intent中的回调
		WGPlatform.handleCallback(((Activity) context).getIntent());
		// Init success is reported synchronously here, before any login; with no listener only a
		// stderr line is written.
		if (initListener != null) {
			initListener.onSuccess(new Bundle());
		}
		else
		{
			System.err.println("SQ initListener is NULL!");
		}
		BelvaZoCore.sendLog("初始化完成");
		StatService.trackCustomKVEvent(mcontext, "onCreate", null);
	}
	
	@Override
	public void login(Context context, SQResultListener listener){
		// Stored statically because MSDK callbacks, the dialog and onResume report outside this
		// call chain; super.login then continues the inherited flow.
		TencentSDK.loginListener=listener;
		super.login(context, listener);
	}

	@Override
	protected void loginPlatform(SQResultListener loginListener) {
		StatService.trackCustomKVEvent(mcontext, "login", null);
		isRequesting = false; 
		BelvaZoCore.sendLog("loginPlatform isOnlyQQ:" +isOnlyQQ+" isOnlyWeiXin:"+isOnlyWeiXin);
		hasLoginCallback = false; //调起登录时标记无回调
		// The mode fixed in initPlatform decides the path: a single configured platform logs in
		// directly, and otherwise the user picks one in the dialog.
		if (isOnlyQQ) {
			QQLogin();
		}else if (isOnlyWeiXin) {
			WeiXinLogin();
		}else {
			showLoginDialog();
		}
	}

	private void QQLogin(){
		BelvaZoCore.sendLog("使用QQ登录");
		tencentType = "0";
		// With QQ missing, login fails at once with 203 and the chooser closes; hasQQLogin stays
		// false, so the onResume check does not add a second cancel.
		if (!WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ)) {
			isRequesting = false;
			isLoginFailed = true;
			BelvaZoCore.sendLog("用户未安装QQ");
			Toast.makeText(context, "未安装QQ，请先安装", Toast.LENGTH_SHORT)
					 .show();
			loginListener.onFailture(203, "未安装QQ，请先安装");
			if (loginDialog!=null) {
				loginDialog.dismiss();
			}
		} else {
			// WGLogin is posted to the current thread's looper instead of being called inline, and
			// hasQQLogin is set in the same runnable, so the delayed onResume check only covers
			// attempts that reached WGLogin.
			Handler mHandler = new Handler(Looper.myLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					BelvaZoCore.sendLog("已安装QQ，启动QQ登录");
					hasQQLogin =true;
					WGPlatform.WGLogin(EPlatform.ePlatform_QQ);//调用QQ登录
				}
			});
		}
	}

	/**
	 * Same flow as QQLogin for WeChat; tencentType "1" is later sent as flag by doLoginTo37 and
	 * getLoginGson.
	 */
	private void WeiXinLogin(){
		BelvaZoCore.sendLog("使用微信登录");
		tencentType = "1";
		if (!WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin)) {
			isRequesting = false;
			isLoginFailed = true;
			BelvaZoCore.sendLog("用户未安装微信");
			Toast.makeText(context, "未安装微信，请先安装", Toast.LENGTH_SHORT)
					 .show();
			loginListener.onFailture(203, "未安装微信，请先安装");
			if (loginDialog!=null) {
				loginDialog.dismiss();
			}
		} else {
			Handler mHandler = new Handler(Looper.myLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					BelvaZoCore.sendLog("已安装微信，启动微信登录");
					hasWXLogin =true;
					WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);//调用微信登录
				}
			});
		}
	}
	
	private void showLoginDialog(){
		// A dismiss counts as a cancel until a button clears this flag through hideLoginDialog;
		// the back key (cancelable) therefore reports 205, and an outside touch does not close the
		// dialog.
		isLoginCancle = true;
		if (loginDialog == null) {
			BelvaZoCore.sendLog("loginDialog为空，初始化");
			// Resources are resolved by name at runtime, so the inflate and findViewById calls
			// below depend on the host app shipping this style, the layout and both button ids.
			int styleID = MultiSDKUtils.getIdByName("ContentOverlay", "style", context.getPackageName(), context);
			int fatherID = MultiSDKUtils.getIdByName("layout_tencent_login", "layout", context.getPackageName(), context);
			int wxloginID = MultiSDKUtils.getIdByName("login_by_wx_btn", "id", context.getPackageName(), context);
			int qqloginID = MultiSDKUtils.getIdByName("login_by_qq_btn", "id", context.getPackageName(), context);
			BelvaZoCore.sendLog("styleID："+styleID+" fatherID:"+fatherID+" wxloginID:"+wxloginID+" qqloginID:"+qqloginID);
			loginDialog = new Dialog(context,styleID);
			loginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					isRequesting = false;
					// The dismiss callback reports 205 only when the dialog was closed without
					// choosing a platform.
					if (loginListener != null&&isLoginCancle) {
						loginListener.onFailture(205, "取消登录");		
					}
				}
			});
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View father = inflater.inflate(fatherID, null);
			ImageView wx_login = (ImageView) father.findViewById(wxloginID);
			ImageView qq_login = (ImageView) father.findViewById(qqloginID);
			wx_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The dialog is hidden with the cancel flag cleared before login starts, so
					// this dismiss is not reported as a cancel.
					hideLoginDialog();
					WeiXinLogin();
				}
			});
			qq_login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					hideLoginDialog();
					QQLogin();
				}
			});
			loginDialog.setContentView(father);
			loginDialog.setCancelable(true);
			loginDialog.setCanceledOnTouchOutside(false);
			loginDialog.show();
		}else {
			// A dialog from an earlier login is shown again as is; its listeners read the current
			// static loginListener, so they report to the newest caller.
			if (!loginDialog.isShowing()) loginDialog.show();
		}
	}
	
	private void hideLoginDialog(){
		// The flag is cleared before dismiss because dismissing fires the listener, and that
		// listener reports 205 while the flag is still true.
		isLoginCancle=false;
		if(loginDialog!=null&&loginDialog.isShowing()) loginDialog.dismiss();
	}

	/**
	 * Called from OnLoginNotify on flag 0; the work runs on the UI thread, and ret is read there
	 * after this method returns.
	 */
	public void letUserLogin(LoginRet ret) {
		BelvaZoCore.sendLog("腾讯登录成功letUserLogin，" +ret.toString());
		((Activity) context).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				WGPlatform.WGGetLoginRecord(ret);
				// QQ, QQ hall and WeChat follow the same steps: server verification, then the
				// token JSON is saved through setYYB for later payments. Any other platform value
				// produces no listener call.
				if (ret.platform == WeGame.QQPLATID
						|| ret.platform == WeGame.QQHALL) {// QQ平台登录成功
					doLoginTo37(ret);
					String data = getLoginGson(ret);
					MultiSDKUtils.setYYB(context, data);
					BelvaZoCore.sendLog("腾讯QQ成功后的参数：openid="+ret.open_id);
				} else if (ret.platform == WeGame.WXPLATID) {// 微信登录成功
					doLoginTo37(ret);
					String data = getLoginGson(ret);
					MultiSDKUtils.setYYB(context, data);
					BelvaZoCore.sendLog("腾讯微信成功后的参数：openid="+ret.open_id);
				} 
			} 
		});
	}
	

	/**
	 * Sends open_id and tencentType as JSON pdata, plus the access token, to verifyTokenRequst;
	 * success goes to loginSuccessCallBack and errors give 203, both through the inherited
	 * listener field.
	 */
	private void doLoginTo37(LoginRet ret) {
		MRequestManager requestManager = new MRequestManager(context);
		HashMap<String, String> map= new HashMap<String, String>();
		map.put("puid", ret.open_id);
		map.put("flag", tencentType);
		String ptoken = ret.getAccessToken();
		// Example: a QQ login with open_id "abc" builds {puid=abc, flag=0} and turns it into JSON
		// with mapToJson; the access token goes separately as ptoken.
		String pdata = Platform.mapToJson(map);
		StatService.trackCustomKVEvent(mcontext, "loginSuccess", null);
		requestManager.verifyTokenRequst(pdata, ptoken, new MRequestCallBack() {
			
			@Override
			public void onRequestSuccess(String content) {
				StatService.trackCustomKVEvent(mcontext, "loginServerSuccess", null);
				isRequesting=false;
				loginSuccessCallBack(content, listener);
			}
			
			@Override
			public void onRequestError(final String errorMsg) {
				StatService.trackCustomKVEvent(mcontext, "loginServerFail", null);
				isRequesting=false;
				listener.onFailture(203, errorMsg);
			}
		}, false);
	}

	/**
	 * Handles MSDK flag 2005: it replaces the stored token JSON after a token refresh, with no
	 * listener call, so later pay and paySecond calls send the refreshed tokens.
	 */
	private void RecordUserRetAfterRefresh(LoginRet ret) {
		WGPlatform.WGGetLoginRecord(ret);
		String data = getLoginGson(ret);
		MultiSDKUtils.setYYB(context, data);
		BelvaZoCore.sendLog("刷新access_token成功后的参数：openid="+ret.open_id);
	}

	/**
	 * Builds the JSON by string concatenation, so values go in as they are and a null field
	 * becomes the quoted text null; flag is the current tencentType.
	 */
	public String getLoginGson(LoginRet ret) {
		String payToken = "\"pay_token\":\"" + ret.getTokenByType(2) + "\",";
		String accessToken = "\"access_token\":\"" + ret.getAccessToken()
				+ "\",";
		String pf = "\"pf\":\"" + ret.pf + "\",";
		String pfKey = "\"pfkey\":\"" + ret.pf_key + "\",";
		String openId = "\"openid\":\"" + ret.open_id + "\",";
		String flag = "\"flag\":\"" + tencentType + "\"";
		// Example result:
		// {"ret":0,"pay_token":"p","access_token":"a","pf":"x","pfkey":"k","openid":"o","flag":"1"}
		// after a WeChat login.
		String code = "{\"ret\":0," + payToken + accessToken + pf + pfKey
				+ openId+flag + "}";
		return code;
	}
	
	
	@Override
	public void pay(Context payContext, String doid, String dpt, String dcn,
			String dsid, String dsname, String dext, String drid,
			String drname, int drlevel, float dmoney, int dradio,
			SQResultListener listener) {
		// A zero amount only skips the pay statistic and otherwise takes the same path.
		if(dmoney!=0)
			StatService.trackCustomKVEvent(mcontext, "pay", null);
		BelvaZoCore.sendLog("call 多参数 pay 方法");
		payListener = listener;
		// When the plugin check fails it has already reported to the listener, so this branch only
		// resets isRequesting and never reaches super.pay.
		if (!checkPayPlugin(payListener)){			
			isRequesting=false;
		}
		else{
			// Copies the token JSON saved by letUserLogin or RecordUserRetAfterRefresh into the
			// inherited pdata field before handing off to super.pay.
			this.pdata = MultiSDKUtils.getYYB(context);
			BelvaZoCore.sendLog("调用 pay 方法之前获取pdata:"+this.pdata);
			super.pay(payContext, doid, dpt, dcn, dsid, dsname, dext, drid,
					drname, drlevel, dmoney, dradio, listener);
		}
	}
	
	@Override
	protected void payPlatform(Context context, String doid, String dpt,
			String dcn, String dsid, String dsname, String dext, String drid,
			String drname, int drlevel, float _dmoney, int _dradio,
			String moid, String _data, SQResultListener payListener) {
		StatService.trackCustomKVEvent(mcontext, "paySuccess", null);
		try {
			// Order data is kept in fields because the dialog buttons, intentToPayActivity and
			// paySecond run later and read these values; each call overwrites them.
			dmoney_tencent = _dmoney;
			moid_tencent = moid;
			this.dpt_tencent = dpt;
			// All eight keys are required, because a missing or mistyped key throws and ends in
			// the -1 failure below.
			JSONObject obj = new JSONObject(_data);
			balance = obj.getInt("balance");
			gcradio = obj.getInt("gcradio");
			save_amt= obj.getInt("save_amt");
			costGameCoins= obj.getInt("costGameCoins");
			productName = obj.getString("productName");
			zoneid = obj.getString("zoneid");
			verifyToken = obj.getString("verifyToken");
			midasPayUrl = obj.getString("midasPayUrl");
			// Example: balance 1000 and costGameCoins 600 count as enough, so the user confirms
			// and paySecond spends the balance without opening the pay activity.
			isBalanceEnough=(costGameCoins<= balance);
			if (TextUtils.isEmpty(productName)) {
				productName = "元宝";
			}
			payContent = new StringBuilder();
			if (!isBalanceEnough) {//余额不足
				if (balance>0) {
					BelvaZoCore.sendLog("有余额但是当前金额不够支付，调用米大师");
					StatService.trackCustomKVEvent(mcontext, "payByMidas", null);
					// Integer division gives the shortfall in yuan, for example (1000 - 300) / 10
					// = 70; a gcradio of 0 throws ArithmeticException, which the catch reports as
					// -1.
					payContent.append("您的账户余额不足，还需要充值:"+(costGameCoins-balance)/gcradio+"元\n");
					payContent.append("您是否充值?");
					payDialogShow(true, payContent);
				}else {
					// A zero or negative balance skips the confirmation and opens
					// TencentPayActivity at once.
					intentToPayActivity();
				}
			} else {
				BelvaZoCore.sendLog("余额足够，直接支付");
				payContent.setLength(0);
 				payContent.append("充值金额：" + dmoney+ "\n");
				payDialogShow(false, payContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			payListener.onFailture(-1, "支付失败，请稍后重试");
		}
	}
	
	/**
	 * Launches TencentPayActivity with the order values saved by payPlatform; it needs an Activity
	 * context because no NEW_TASK flag is set.
	 */
	private void intentToPayActivity(){
		BelvaZoCore.sendLog("余额不足，调用米大师");
		Intent intent = new Intent(context,TencentPayActivity.class);
		intent.putExtra("appid", offerId);
		intent.putExtra("zoneid", zoneid);
		// The float amount is truncated, so 6.9 becomes 6.
		intent.putExtra("money", (int)dmoney_tencent);
		intent.putExtra("verifyToken", verifyToken);
		intent.putExtra("midasPayUrl", midasPayUrl);
		intent.putExtra("change_id", moid_tencent);
		intent.putExtra("costGameCoins", costGameCoins+"");
		// The productName extra carries the dpt argument saved in dpt_tencent, not the productName
		// parsed from the server data.
		intent.putExtra("productName", dpt_tencent);
		context.startActivity(intent);
	}

	/**
	 * Per-order state written by payPlatform and read by payDialogShow, intentToPayActivity and
	 * paySecond; a new payPlatform call overwrites it.
	 */
	private boolean isBalanceEnough;
	private int gcradio;
	private int save_amt;
	private int costGameCoins;
	private String productName;
	private AlertDialog.Builder payBuilder = null;
	private StringBuilder payContent = null;
	private String verifyToken;
	private String zoneid;
	private int balance;
	private String dpt_tencent;
	private String moid_tencent;
	private float dmoney_tencent;
    private String midasPayUrl;
	/**
	 * True while a login-dialog dismiss should count as a user cancel; showLoginDialog sets it and
	 * hideLoginDialog clears it.
	 */
	boolean isLoginCancle = true; //登录是否取消

	
	/**
	 * A confirm dialog whose OK button either opens the pay activity (payTypeShow true, shortfall
	 * case) or submits paySecond (enough balance); Cancel reports 205 to the static payListener.
	 */
	private void payDialogShow(boolean payTypeShow,StringBuilder payContent){
		payBuilder = new AlertDialog.Builder(context);
		payBuilder.setTitle("支付提示");
		payBuilder.setMessage(payContent.toString());
		payBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Exceptions thrown here are only printed, so no listener result is
							// sent for them.
							if (payTypeShow) {
								intentToPayActivity();
							}else {
								BelvaZoCore.sendLog("余额足,二次确认充值");
								paySecond(midasPayUrl, moid_tencent, (int)dmoney_tencent, costGameCoins, verifyToken, payListener);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		payBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				payListener.onFailture(205, "取消充值");
			}
		});
		// Not cancelable, so the dialog closes only through one of its two buttons.
		payBuilder.setCancelable(false);
		Dialog payDialog=payBuilder.create();
		payDialog.show();
	}
	
	/**
	 * Posts the order to the server-supplied midasPayUrl to spend existing game coins. The server
	 * JSON decides the result: state 1 means success, and anything else fails with the server's
	 * msg.
	 */
	public void paySecond(String midasPayUrl, String change_id, int money,
			int costGameCoins, String verifyToken,final SQResultListener payListener) {
		RequestParams params=new RequestParams();
        params.put("app_id", offerId);
        params.put("token", MultiSDKUtils.getToken(context));
        params.put("change_id", change_id);
        params.put("money", money + "");
        params.put("costGameCoins", costGameCoins + "");
        params.put("verifyToken", verifyToken);
        // Sends the token JSON stored at login or refresh, so it reflects the latest refresh
        // result.
        params.put("yyb_param",MultiSDKUtils.getYYB(context));
		BelvaZoCore.sendLog("二次提交参数:change_id="+change_id+" money="+money+" costGameCoins="+costGameCoins);
		BelvaZoCore.sendLog("二次提交URL:"+midasPayUrl);
		MRequestManager requestManager = new MRequestManager(context);
		requestManager.paySecondRequest(midasPayUrl, params, new MRequestCallBack() {
			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj=new JSONObject(content);
					int state = jsonObj.getInt("state");
					if (state == 1) {
						BelvaZoCore.sendLog("二次充值成功");
						payListener.onSuccess(new Bundle());
					}else {
						BelvaZoCore.sendLog("二次充值失败");
						payListener.onFailture(203, "充值失败："+jsonObj.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();		
					payListener.onFailture(203, "充值失败，请稍后重试");
				}
			}
			
			@Override
			public void onRequestError(String errorMsg) {
				payListener.onFailture(203, errorMsg);
			}
		}, false);
	}
	
	/**
	 * MSDK登录回调，根据ret.flag处理登录结果。
	 */
	class MsdkCallback implements WGPlatformObserver {
		/**
		 * Every login result clears both launch flags first, which stops the onResume delayed
		 * check from also reporting a cancel for this attempt.
		 */
		@Override
		public void OnLoginNotify(LoginRet ret) {
			BelvaZoCore.sendLog("收到腾讯微信处理回调,-->code:+"+ret.flag+",ret:"+ret.toString()+" ");
			hasLoginCallback = true; 
			hasQQLogin = false; //登录已有回调，不再做取消检测
			hasWXLogin = false;
			// Without a listener the result is dropped after the flags are cleared; this also
			// covers the token-refresh codes.
			if (loginListener == null) {
				return;
			}
			switch (ret.flag) {
			// 登陆成功.
			case 0:
				BelvaZoCore.sendLog("腾讯登录成功");
				// The login record is fetched here and again inside letUserLogin's UI-thread
				// runnable.
				WGPlatform.WGGetLoginRecord(ret);
				letUserLogin(ret); //进行到此步登录才算成功
				break;
			// Each failure code resets isRequesting, sets isLoginFailed and reports to
			// loginListener; only 1001 uses 205, and the others use 203.
			case 1003:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "QQ授权过程中网络失败");
				BelvaZoCore.sendLog("授权过程中网络失败");
				break;
			case 1004:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户未安装QQ");
				BelvaZoCore.sendLog("用户未安装QQ");
				break;
			case 1005:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户安装QQ版本太低，请安装最新版本");
				BelvaZoCore.sendLog("用户安装QQ版本太低，请安装最新版本");
				break;
			case 1002:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户登录QQ失败");
				BelvaZoCore.sendLog("用户登录QQ失败");
				break;
			case 1001:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(205, "用户取消授权QQ");
				BelvaZoCore.sendLog("用户取消授权QQ");
				break;
			case 1000:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户没有授权QQ");
				BelvaZoCore.sendLog("用户没有授权");
				break;
			case 2000:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "微信登录失败,用户没有安装微信");
				BelvaZoCore.sendLog("微信登录失败,用户没有安装微信");
				break;
			case 2001:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "微信登录失败,不支持的登录方式");
				BelvaZoCore.sendLog("微信登录失败,不支持的登录方式");
				break;
			case 2002:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "微信登录失败,用户取消登录");
				BelvaZoCore.sendLog("微信登录失败,用户取消登录");
				break;
			case 2003:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户取消微信授权");
				BelvaZoCore.sendLog("用户取消微信授权");
				break;
			case 2004:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "微信登录失败");
				BelvaZoCore.sendLog("微信登录失败");
				break;
			// Refresh codes 2005 and 2006 do not notify loginListener; 2005 only updates the
			// stored token JSON.
			case 2005: //刷新支付token成功
				RecordUserRetAfterRefresh(ret);
				BelvaZoCore.sendLog("刷新支付token成功");
				break;
			// Each 2006 asks for another refresh, so repeated failures keep repeating this
			// request.
			case 2006: //刷新支付token失败，再次调用刷新接口
				BelvaZoCore.sendLog("刷新支付token失败，重新调用刷新接口");
				WGPlatform.WGRefreshWXToken();
				break;
			// Starts a refresh and also reports the login as failed.
			case 2007: //微信授权过期
				WGPlatform.WGRefreshWXToken(); //过期情况下刷新token
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户授权过期");
				BelvaZoCore.sendLog("用户授权过期");
				break;
			case 2008:
				isRequesting = false;
				isLoginFailed = true;
				hasLoginCallback = false;
				loginListener.onFailture(203, "用户授权过期，需要重新授权");
				BelvaZoCore.sendLog("用户授权过期，需要重新授权");
				break;
			// Unlike the listed codes, unknown flags leave hasLoginCallback true.
			default:
				isRequesting = false;
				isLoginFailed = true;
				loginListener.onFailture(203, "腾讯登录失败");
				BelvaZoCore.sendLog("腾讯登录失败");
				break;
			}
		}

		@Override
		// 游戏内暂时不关注唤醒
		public void OnWakeupNotify(WakeupRet ret) {

		}

	}
	
	@Override
	public void logout(Context context,SQResultListener listener){
		// Success is reported right after WGLogout returns, without waiting for any platform
		// result.
		WGPlatform.WGLogout();
		listener.onSuccess(new Bundle());
	}
	
	@Override
	public void onResume() {
		// Each resume, such as returning from the QQ or WeChat app, posts its own delayed check on
		// the current thread's looper.
		StatService.onResume(mcontext);
		WGPlatform.onResume();
		Handler handler = new Handler();
		// 延迟检测：已调起登录但未收到腾讯回调，视为用户取消登录
		Runnable r = new Runnable() 
		{ 
		    public void run() 
		    {  
		    	BelvaZoCore.sendLog("开始延迟检测是否有回调处理");
		    	BelvaZoCore.sendLog("hasQQLogin="+hasQQLogin+"---hasLoginCallback="+hasLoginCallback);
		        // Example: the user opens WeChat and backs out without authorizing, so 1.5 s after
		        // resume hasWXLogin is still true and no callback came, and 205 is reported once
		        // because the flag is cleared. WeChat is checked before QQ.
		        if (hasWXLogin && !hasLoginCallback) {
		        	BelvaZoCore.sendLog("通过微信登录，并且没有回调");
		        	hasWXLogin = false;
		        	isRequesting = false;
					isLoginFailed = true;
		        	loginListener.onFailture(205, "取消登录");
		        	BelvaZoCore.sendLog("用户取消登录微信");
		        }else if (hasQQLogin && !hasLoginCallback) {
		        	BelvaZoCore.sendLog("通过QQ登录，并且没有回调");
		        	hasQQLogin = false;
		        	isRequesting = false;
					isLoginFailed = true;
		        	loginListener.onFailture(205, "取消登录");
		        	BelvaZoCore.sendLog("用户取消登录QQ");
		        }
		    } 
		};
		// The 1500 ms delay gives MSDK time to deliver OnLoginNotify after the resume, which
		// clears the flags first.
		handler.postDelayed(r, 1500); 
	}
	
	@Override
	public void onStop() {
		// Pauses statistics and MSDK; this is the counterpart of the resume calls in onResume.
		StatService.onPause(mcontext);
		WGPlatform.onPause();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BelvaZoCore.sendLog("--> onNewIntent --> tencent callback");
		// Both branches pass the intent to WGPlatform.handleCallback; wakeUpFromHall only changes
		// the log line.
		if (WGPlatform.wakeUpFromHall(intent)) {
			BelvaZoCore.sendLog("LoginPlatform is Hall");
			Logger.d(intent);
			WGPlatform.handleCallback(intent);
		} else {
			BelvaZoCore.sendLog("LoginPlatform is not Hall");
			Logger.d(intent);
			WGPlatform.handleCallback(intent);
		}
	}
	
	@Override
	public void changeAccount(Context context, SQResultListener listener) {
		BelvaZoCore.sendLog("进入tenecent切换账号");
		// Switching accounts runs the full login again, replacing the static loginListener and
		// showing the chooser again in dialog mode.
		login(context, listener);
	}
	
	@Override
	public void submitRoleInfo(HashMap<String, String> infos) {
		// Stores the role map in the inherited userMap field.
		userMap = infos;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BelvaZoCore.sendLog("onActivityResult");
		// The base class handles the result first, then it is forwarded to WGPlatform.
		WGPlatform.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns true only when the plugin package is installed and, where storage is mounted, not
	 * older than the copy bundled in assets. Every false return has already reported -1 to the
	 * listener and may open the system installer.
	 */
	private boolean checkPayPlugin(SQResultListener listener) {
		boolean result = false;
		boolean flag = MultiSDKUtils.checkPackInstalled(mcontext,
				"com.tencent.unipay");
		// The plugin is missing: the failure is reported first, then the bundled APK is copied and
		// the installer is opened when external storage is mounted.
		if (!flag) {
			showToastView(mcontext, "您没有安装腾讯支付插件，需要先安装");
			listener.onFailture(-1, "没有安装支付插件");
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {// 拷贝插件
				installAssetsApk(mcontext, "TencentUnipay.apk");
			} else {
				showToastView(mcontext, "没有发现存储设备,或已经连接USB存储模式");
			}
		} else {
			// The version comparison runs only when external storage is mounted; otherwise an
			// installed plugin is accepted as is.
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			if (sdCardExist) {// 当有SD卡的时候才检测
				int oldAppVersion = getCommonPrefsInt(mcontext,
						APP_VERSION, 0);
				int newAppVersion = getInstalledAppVersion(mcontext,
						mcontext.getPackageName());
				BelvaZoCore.sendLog("记录的APP版本号:" + oldAppVersion
						+ "  当前App版本号:" + newAppVersion);
				// The check runs once per host app version: the new versionCode is saved first, so
				// later payments skip it until the app is updated again.
				if (newAppVersion > oldAppVersion) { // App版本更新后重新检查插件版本
					setCommonPrefsInt(mcontext, APP_VERSION,
							newAppVersion);
					String pluginPath = moveAssetsApp2SD(mcontext,
							"TencentUnipay.apk");
					// 获取已安装的支付插件版本号
					int oldPluginVersion = getInstalledAppVersion(
							mcontext, "com.tencent.unipay");
					int newPluginVersion = getUnInstalledAppVersion(
							mcontext, pluginPath);
					BelvaZoCore.sendLog("当前支付插件版本号:" + oldPluginVersion
							+ "  App中的插件版本号:" + newPluginVersion);
					// App内置的插件比已安装的新，则安装
					if (newPluginVersion > oldPluginVersion) {
						showToastView(mcontext, "您安装的插件版本较低，需要更新");
						listener.onFailture(-1, "更新支付插件");
						// Restores the old app version so that, if the user does not finish the
						// install, the next payment repeats the check.
						setCommonPrefsInt(mcontext, APP_VERSION, oldAppVersion); //未确认安装，下次支付重新检查
						// 弹出安装对话框
						installApkByPath(mcontext, pluginPath);
						return result;
					}
				}
			}
			// Reached when the plugin is installed and no newer bundled version triggered an
			// install.
			result = true;
		}

		return result;
	}
	
	public static void showToastView(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Copies an asset into the app cache directory and opens the system package installer on it
	 * with a file URI. The result is true once the copy finishes, even if no installer was
	 * started, and false on any exception.
	 */
	public static boolean installAssetsApk(Context context, String fileName) {
		boolean result = false;
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			InputStream is = context.getAssets().open(fileName);
			String path = context.getCacheDir().getAbsolutePath();
			File newFile = new File(path, fileName);
			System.out.println("插件保存路径:" + newFile.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(newFile);
			byte[] buffer = new byte[1024];

			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);

			}
			fos.flush();
			is.close();
			fos.close();
			// Rebuilds the same path as newFile to confirm the copy exists before launching the
			// installer.
			File f = new File(path + "/" + fileName);
			if (f.exists()) {
				System.out.println("支付插件存在：" + f.getAbsolutePath());
				intent.setDataAndType(Uri.fromFile(f), type);
				context.startActivity(intent);
			} else {
				System.out.println("支付插件不存在!");
			}
			result = true;
		} catch (Exception e) {
			return result;
		}

		return result;
	}
	
	/**
	 * Copies an asset into the app cache directory and returns its absolute path, or "" when the
	 * copy throws or the file is absent afterwards.
	 */
	public static String moveAssetsApp2SD(Context context, String fileName) {
		String result = "";
		try {
			InputStream is = context.getAssets().open(fileName);
			String path = context.getCacheDir().getAbsolutePath();
			File newFile = new File(path, fileName);
			System.out.println("文件保存路径:" + newFile.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(newFile);

			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			is.close();
			fos.close();
			File f = new File(path + "/" + fileName);
			if (!f.exists()) {
				System.out.println("文件复制不成功!");
				return result;
			}
			System.out.println("文件复制成功：" + f.getAbsolutePath());
			result = f.getAbsolutePath();
		} catch (Exception e) {
			return result;
		}

		return result;
	}
	
	/**
	 * commit writes synchronously, so the value is saved before checkPayPlugin continues.
	 */
	public static void setCommonPrefsInt(Context context, String prefName, int prefValue) {
		SharedPreferences sp = context.getSharedPreferences(MULTI_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(prefName, prefValue);
		edit.commit();
	}
	
	public static int getCommonPrefsInt(Context context, String prefName, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(MULTI_PREFS, Context.MODE_PRIVATE);
		return sp.getInt(prefName, defaultValue);
	}
	
	/**
	 * Returns the package's versionCode, or 1 when the package is not installed.
	 */
	public static int getInstalledAppVersion(Context context, String pack) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(pack, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		int version = 1;
		if (null != packageInfo) {
			version = packageInfo.versionCode;
		}

		return version;
	}
	
	/**
	 * Reads the versionCode from an APK file; a null path, the "" that a failed copy returns, or
	 * an archive Android cannot parse all give 1.
	 */
	public static int getUnInstalledAppVersion(Context context,
			String apkFilePath) {
		int version = 1;
		if (null == apkFilePath || "" == apkFilePath) {
			return version;
		}
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageArchiveInfo(apkFilePath, // 此参数根据path手动查找APK安装包
				PackageManager.GET_ACTIVITIES);
		if (null != packageInfo) {
			version = packageInfo.versionCode;
		}

		return version;
	}
	
	/**
	 * Opens the system installer only for an existing file ending in ".apk"; it returns true
	 * whenever no exception occurs, including when nothing was launched.
	 */
	public static boolean installApkByPath(Context context, String filePath) {
		boolean result = false;
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			File f = new File(filePath);
			if (f.exists() && filePath.endsWith(".apk")) {
				System.out.println("文件存在，开始安装" + f.getAbsolutePath());
				intent.setDataAndType(Uri.fromFile(f), type);
				context.startActivity(intent);
			} else {
				System.out.println("文件不存在,或者不是apk文件!");
			}
			result = true;
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
}
