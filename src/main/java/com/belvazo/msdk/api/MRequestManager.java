package com.belvazo.msdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.http.RequestParams;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the SDK server: each is a form POST carrying the game id, partner and app key, sent
 * off the main thread; its answer reaches the callback on the main thread. The boolean argument
 * of each request asks for a progress dialog, which no caller wants and none is shown.
 */
public class MRequestManager {

	/** Callers hand in their context; the requests themselves need none. */
	public MRequestManager(Context context) {
	}

	/** Verifies a platform login; the answer holds the SDK account. */
	public void verifyTokenRequst(String pdata, String ptoken, MRequestCallBack callBack, boolean showProgress) {
		RequestParams params = new RequestParams();
		params.put("pdata", pdata);
		params.put("ptoken", ptoken);
		post(serverUrl("verifyToken"), params, callBack);
	}

	/** Asks for an order; the answer's data holds its id (moid). */
	public void payOrderRequest(RequestParams params, MRequestCallBack callBack, boolean showProgress) {
		post(serverUrl("order"), params, callBack);
	}

	/** Reports a newly created role. */
	public void creatRoleRequest(RequestParams params, MRequestCallBack callBack, boolean showProgress) {
		post(serverUrl("createRole"), params, callBack);
	}

	/** Spends game coins on a paid order, at the address the order answer gave. */
	public void paySecondRequest(String url, RequestParams params, MRequestCallBack callBack, boolean showProgress) {
		post(url, params, callBack);
	}

	private String serverUrl(String path) {
		// Plain concatenation, so the config url must end with the separator. Needs init to have
		// succeeded, or there is no config.
		return BelvaZoCore.getInstance().getAppConfig().url + path;
	}

	private void post(final String url, final RequestParams params, final MRequestCallBack callBack) {
		SQAppConfig config = BelvaZoCore.getInstance().getAppConfig();
		// Put last, so a caller's own gid, pid or appkey is replaced. The key keeps the place
		// where it was first put.
		params.put("gid", config.getGameid());
		params.put("pid", config.getPartner());
		params.put("appkey", config.appkey);
		// Bound to the main looper whatever thread calls, so callbacks always run on the main
		// thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String content = null;
				String error;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// 10 s to connect and 10 s for each read.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(params.toString().getBytes("utf-8"));
					out.close();
					int code = conn.getResponseCode();
					// Preset with the status code, so an answer other than 200, such as 500, is
					// reported as an error and its body is not read.
					error = "网络请求失败:" + code;
					if (code == HttpURLConnection.HTTP_OK) {
						// readAll also closes the stream.
						content = MultiSDKUtils.readAll(conn.getInputStream());
					}
					conn.disconnect();
				} catch (IOException e) {
					error = "网络请求失败:" + e.getMessage();
				}
				// Logs the full address and answer body of every request.
				BelvaZoCore.sendLog("request " + url + " -> " + (content != null ? content : error));
				final String answer = content;
				final String errorMsg = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							callBack.onRequestSuccess(answer);
						} else {
							callBack.onRequestError(errorMsg);
						}
					}
				});
			}
		});
		// Daemon, so a request still waiting does not hold the process from exiting.
		thread.setDaemon(true);
		thread.start();
	}
}
