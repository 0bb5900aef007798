/*
 * Runs one Midas (UnipayPlugAPI) payment for a Tencent login, then asks the game server at
 * midasPayUrl to credit the order. onCreate reads the order fields from the launching Intent, and
 * payHandler calls pay() 1000 ms later. pay() builds a UnipayGameRequest from the stored login
 * JSON and launches it with unipayStubCallBack. That callback sets hasPayCallback, cancels any
 * pending paySecondHandler message, posts either a failure report or paySecond to the main thread,
 * and finishes the activity. paySecond posts the order to the server and retries through
 * paySecondRunnable with growing delays.
 */
package com.belvazo.msdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.belvazo.msdk.api.MRequestCallBack;
import com.belvazo.msdk.api.MRequestManager;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.SDKActivity;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.TencentSDK;
import com.belvazo.msdk.http.RequestParams;
import com.tencent.stat.StatService;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;

import java.io.ByteArrayOutputStream;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 腾讯支付界面
 */
public class TencentPayActivity extends SDKActivity{
	
	/** 充值金额 */
	private int money;
	/** 二次充值提交地址 */
	private String midasPayUrl;
	
	/**
	 * Order id from the Intent; sent to the server unchanged as change_id by paySecond.
	 */
	private String change_id;
	
	/**
	 * Amount given to Midas as saveValue and to the server as costGameCoins; read as a String
	 * extra, so it is null when absent.
	 */
	private String costGameCoins;
	
	/**
	 * Passed through unchanged as the server's verifyToken parameter.
	 */
	private String verifyToken;
	
	/** 产品名称 */
	private String productName;
	
	/** 分区ID */
	private String zoneid;
	
	
	/** 应用的appid */
	private String app_id;
	
	/** 米大师的支付 */
	private UnipayPlugAPI unipayAPI = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化参数
		money = getIntent().getExtras().getInt("money");
		// app_id is only sent to the game server in paySecond; Midas is configured with
		// TencentSDK.offerId instead.
		app_id = getIntent().getStringExtra("appid");
		midasPayUrl = getIntent().getStringExtra("midasPayUrl");
		change_id = getIntent().getStringExtra("change_id");
		costGameCoins = getIntent().getStringExtra("costGameCoins");
		verifyToken = getIntent().getStringExtra("verifyToken");
		zoneid = getIntent().getStringExtra("zoneid");
		productName = getIntent().getStringExtra("productName");
		
		// Payment starts 1000 ms after creation through payHandler rather than directly in
		// onCreate.
		payHandler.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Any message reaching this handler triggers pay(), because dispatchMessage is overridden and
	 * msg.what is ignored. The handler is built with the constructing thread's looper, so pay()
	 * runs on the main thread.
	 */
	Handler payHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			//延时调用支付
			super.dispatchMessage(msg);
			pay();
		};
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		BelvaZoCore.sendLog("TencentPayActivity:onStart");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BelvaZoCore.sendLog("TencentPayActivity:onResume");
		// hasPayCallback starts true and becomes false only after LaunchPay. So the first
		// onResume does nothing. A later onResume with no callback yet schedules paySecond after
		// 3000 ms.
		if(!hasPayCallback){
			// 没有回调，延时进行二次充值
			BelvaZoCore.sendLog("没有回调，进入延时二次充值");
			// The 3000 ms gives a late Midas callback time to arrive, because the callbacks remove
			// message 0. If no callback arrives, the server is asked to credit the order without a
			// Midas result.
			paySecondHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		BelvaZoCore.sendLog("TencentPayActivity:onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BelvaZoCore.sendLog("TencentPayActivity:onDestroy");
	}
	
	/** 二次充值请求次数 */
	private final int PAY_TIMEMAX = 3;
	
	/** 当前支付次数 */
	private int payTime = 0;
	
	/** 二次请求重试的延时时间(毫秒) */
	private final int PAY_SECOND = 1000;
	
	/** 是否已收到支付回调 */
	private boolean hasPayCallback = true;
	
	/**
	 * 米大师支付
	 */
	private void pay(){
		try {
			// A new UnipayPlugAPI is created on every call and kept in unipayAPI. Its offer id and
			// environment are set before LaunchPay.
			unipayAPI = new UnipayPlugAPI(TencentPayActivity.this);
			/** 设置应用宝的OfferID */
			unipayAPI.setOfferId(TencentSDK.offerId);
			// isPayTest selects the sandbox ("test") or live ("release") Midas environment.
			if(TencentSDK.isPayTest){
				BelvaZoCore.sendLog("进行沙箱支付模式");
				unipayAPI.setEnv("test");
			}else{
				BelvaZoCore.sendLog("进行正常支付模式");
				unipayAPI.setEnv("release");
			}
			
			//打开米大师日志
			unipayAPI.setLogEnable(true);

			// 获取json 串
			String jsonStr = MultiSDKUtils.getYYB(TencentPayActivity.this);
			// The drawable named sy37_good is looked up by name, decoded, and re-encoded as PNG
			// bytes for resData. If decoding yields null, compress throws, and the catch below
			// reports the payment as failed.
			Bitmap bmp = BitmapFactory.decodeResource(TencentPayActivity.this.getResources(), 
					MultiSDKUtils.getIdByName("sy37_good", "drawable", getPackageName(), TencentPayActivity.this)); 
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] goodsResData = baos.toByteArray();
			
			// The stored login JSON must hold openid, pf, pfkey, and access_token or pay_token; a
			// missing key makes getString throw JSONException, which ends in the catch below.
			JSONObject json = new JSONObject(jsonStr);

			// Concatenation turns a null costGameCoins into the text "null" rather than throwing.
			String saveValue = costGameCoins+"";

			// TencentSDK.tencentType "1" selects WeChat credentials (access_token, hy_gameid,
			// wc_actoken). Any other value, null included, takes the QQ branch (pay_token, openid,
			// kp_actoken).
			String openKey = "";
			String sessionId = "";
			String sessionType = "";
			// 如果是微信则调用微信的支付接口
			if("1".equals(TencentSDK.tencentType)){
				BelvaZoCore.sendLog("调用微信支付");
				openKey = json.getString("access_token");
				sessionId = "hy_gameid";
				sessionType = "wc_actoken";
			}else{//否则调用qq支付接口
				BelvaZoCore.sendLog("调用QQ支付");
				openKey = json.getString("pay_token");
				sessionId = "openid";
				sessionType = "kp_actoken";
			}
			
			UnipayGameRequest gameRequest = new UnipayGameRequest();
			gameRequest.offerId = TencentSDK.offerId;
			
			gameRequest.openId = json.getString("openid");
			gameRequest.openKey = openKey;
			gameRequest.sessionId = sessionId;
			gameRequest.sessionType = sessionType;
			
			gameRequest.zoneId = zoneid;
			gameRequest.pf = json.getString("pf");
			gameRequest.pfKey = json.getString("pfkey");
			gameRequest.acctType = "common";
			gameRequest.resData = goodsResData;
			
			gameRequest.isCanChange = false;
			gameRequest.saveValue = saveValue;
			
			// openKey is masked as *** in this log; resData prints as the array's identity string,
			// not its bytes.
			BelvaZoCore.sendLog("offerId:"+gameRequest.offerId 
					+"--openId:"+gameRequest.openId
					+"--openKey:***"
					+"--sessionId:"+gameRequest.sessionId
					+"--sessionType:"+gameRequest.sessionType
					+"--zoneId:"+gameRequest.zoneId
					+"--pf:"+gameRequest.pf
					+"--pfKey:"+gameRequest.pfKey
					+"--acctType:"+gameRequest.acctType
					+"--resData:"+gameRequest.resData
					+"--iscanChange:"+gameRequest.isCanChange
					+"--saveValue:"+gameRequest.saveValue);
			
			// hasPayCallback is cleared only after LaunchPay returns without throwing. That way
			// the next onResume, when the Midas screen closes, can schedule paySecond. If
			// LaunchPay throws, the flag stays true and the catch closes the activity.
			unipayAPI.LaunchPay(gameRequest, unipayStubCallBack);
			hasPayCallback = false;
		} catch (Exception e) {
			e.printStackTrace();
			BelvaZoCore.sendLog("支付失败："+e.getMessage());
			// Any exception while building or launching the request reports code -1 to
			// TencentSDK.payListener and ends the activity.
			TencentSDK.payListener.onFailture(-1, "支付失败，请稍后重试");
			finish();
		}
	}
	
	/**
	 * 米大师的回调接口
	 */
	IUnipayServiceCallBackPro.Stub unipayStubCallBack = new IUnipayServiceCallBackPro.Stub() {
		// This is an AIDL Stub method, so it runs on a binder thread; the listener work is
		// therefore posted to the main looper.
		@Override
		public void UnipayCallBack(final UnipayResponse message) throws RemoteException {
			BelvaZoCore.sendLog("UnipayCallBack \n\nresultCode = "+message.resultCode 
					+ "\npayChannel = "+message.payChannel 
					+ "\npayState = "+ message.payState
					+ "\nproviderState = " + message.provideState 
					+ "\nsaveNum=" + message.realSaveNum
					+ "\nresultMsg=" + message.resultMsg 
					+ "\nextendInfo=" + message.extendInfo);
			// Set before posting, so an onResume from now on does not schedule paySecond, and one
			// already scheduled is dropped.
			hasPayCallback = true;
			paySecondHandler.removeMessages(0);
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Only resultCode 0 counts as paid. It records a payByMidasSuccess stat event
					// with product name, money and login type, then asks the server to credit the
					// order. Any other code reports -1 with resultMsg, or with an empty text when
					// resultMsg is null.
					if(message.resultCode == 0){
						Properties prop = new Properties();
						prop.setProperty("productName", productName);
						prop.setProperty("money", money+"");
						prop.setProperty("mType", TencentSDK.tencentType);
						StatService.trackCustomKVEvent(TencentPayActivity.this, "payByMidasSuccess", prop);
						BelvaZoCore.sendLog("米大师支付成功，访问游戏服务器");
						paySecond(midasPayUrl, change_id, money, costGameCoins, verifyToken, TencentSDK.payListener);
					}else{
						TencentSDK.payListener.onFailture(-1, 
								"支付失败:"+(message.resultMsg == null ?"":message.resultMsg));
						BelvaZoCore.sendLog("米大师支付失败："+message.resultMsg);
					}
				}
			});
			// finish() runs right after posting, so the posted Runnable and paySecond run while
			// the activity is finishing and still use its fields and context.
			finish();
		}
		
		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");
			// Handled like a failed payment: the delayed paySecond is cancelled, and -1 is
			// reported on the main thread.
			hasPayCallback = true;
			paySecondHandler.removeMessages(0);
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					TencentSDK.payListener.onFailture(-1, "支付失败:用户需要登录");
					BelvaZoCore.sendLog("米大师支付失败:用户需要登录");
				}
			});
			finish();
		}
	};
	
	/**
	 * 支付延时处理
	 */
	Handler paySecondHandler = new Handler(){
		// Only message 0 is ever sent here, which lets the Midas callbacks cancel it with
		// removeMessages(0). Each delivered message calls paySecond with the activity's stored
		// order fields.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			paySecond(midasPayUrl, change_id, money, costGameCoins, verifyToken, TencentSDK.payListener);
		}
	};
	
	/**
	 * 米大师支付延时处理接口实现
	 */
	Runnable paySecondRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted by paySecond's retry branch. It resends the stored fields, which are the same
			// values every caller passes in.
			paySecond(midasPayUrl, change_id, money, costGameCoins, verifyToken, TencentSDK.payListener);
		}
	};
	
	/**
	 * 二次充值处理，游戏服务器给充值
	 */
	public void paySecond(String midasPayUrl, 
			String change_id, 
			final int money, 
			String costGameCoins, 
			String verifyToken, 
			final SQResultListener payListener){

		// yyb_param repeats the login JSON that was used for Midas, flag carries tencentType, and
		// token comes from MultiSDKUtils.getToken.
		RequestParams params = new RequestParams();
		params.put("app_id", app_id);
		params.put("token", MultiSDKUtils.getToken(this));
		params.put("flag", TencentSDK.tencentType+"");
		params.put("change_id", change_id);
		params.put("money", money+"");
		params.put("costGameCoins", costGameCoins+"");
		params.put("verifyToken", verifyToken);
		params.put("yyb_param", MultiSDKUtils.getYYB(TencentPayActivity.this));
		BelvaZoCore.sendLog("二次提交参数:change_id="+change_id+", money="+money+", costGameCoins="+costGameCoins);
		BelvaZoCore.sendLog("二次提交URL:"+midasPayUrl);
		
		MRequestManager requestManager = new MRequestManager(this);
		requestManager.paySecondRequest(midasPayUrl, params, new MRequestCallBack() {

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					// state == 1 is the only success, and payTime is reset to 0. A body that is
					// not JSON or lacks state throws, which is reported as 203 below.
					if(jsonObj.getInt("state") == 1){
						BelvaZoCore.sendLog("二次充值成功");
						payTime = 0;
						payListener.onSuccess(new Bundle());
					}else{
						BelvaZoCore.sendLog("二次充值失败:"+payTime+" msg:"+jsonObj.getString("msg"));
						payTime += 1;
						// The retry delay is PAY_SECOND*payTime, giving 1000, 2000, then 3000 ms.
						// On the fourth failed answer payTime reaches 4, which exceeds
						// PAY_TIMEMAX, so exchangeFail is tracked and 203 is reported.
						if(payTime <= PAY_TIMEMAX){
							BelvaZoCore.sendLog("二次充值失败,再次调用二次充值接口");
							//延时
							new Handler(getMainLooper()).postDelayed(paySecondRunnable, PAY_SECOND*payTime);
						}else{
							BelvaZoCore.sendLog("二次充值失败");
							StatService.trackCustomKVEvent(TencentPayActivity.this, "exchangeFail", null);
							payListener.onFailture(203, "充值失败："+jsonObj.getString("msg"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					payListener.onFailture(203, "充值失败，请稍后重试");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				// Request errors are not retried; they report 203 straight away.
				payListener.onFailture(203, errorMsg);
			}
		}, false);
	}
}
