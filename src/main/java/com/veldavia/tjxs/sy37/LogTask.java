/*
 * Background job behind the crash screen's Report button. On a worker thread it captures the
 * newest 100 logcat lines, adds them to CrashHandler.getMobileInfo's device text, and POSTs the
 * result form-encoded to a crash endpoint. onPostExecute then dismisses the caller's progress
 * dialog and finishes the activity. The logcat process is kept in a field so that onCancelled,
 * which CrashHandler's 3000 ms timeout triggers, can destroy it.
 */
package com.veldavia.tjxs.sy37;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tmgp.txzq.sqsy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class LogTask extends AsyncTask<Void, Void, Void> {
	
	Activity activity;
	ProgressDialog progress;
	Process process;
	String logText;
	
	LogTask(Activity activity, ProgressDialog progress) {
		
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	protected Void doInBackground(Void... params) {	
		
		try {
			Log.e("crash", "doInBackground begin");
			// -d dumps the buffer and exits instead of following it, -t 100 keeps only the newest
			// 100 lines, and -v threadtime prefixes each line with date, time, pid and tid.
			process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-t", "100", "-v", "threadtime" });
			InputStream istream = process.getInputStream();
			logText = CrashHandler.readAllOf(istream);
			// logcat -d has exited; destroying it closes its streams.
			process.destroy();

			// The upload runs in the same background call, so CrashHandler's 3000 ms timeout
			// covers the network request too. reportError catches its own errors, so only logcat
			// IOExceptions reach the catch below.
			reportError(logText);
			Log.e("crash", "doInBackground end");
			
		} catch (final IOException e) {
			
			e.printStackTrace();
			// A toast needs a looper: show it on the main thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}

		return null;
	}

	@Override
	protected void onCancelled() {
		Log.e("crash", "onCancelled");
		process.destroy();
	}

	@Override
    protected void onPostExecute(Void result) {
		// Runs on the main thread, and only when the task was not cancelled; finishing the
		// activity closes the crash screen.
		Log.e("crash", "onPostExecute");
		progress.setMessage(activity.getString(R.string.over));
		
		progress.dismiss();
		activity.finish();
		Log.e("crash", "onPostExecute over");
	};
	
	
	
	
	/**
	 * The body is game=mobile_gcld_android&msg= followed by the UTF-8 URL-encoded text. That text
	 * is a fixed heading, the device info, a separator, then the log. If encoding throws, msg is
	 * sent empty.
	 */
	public void reportError(String logText)
    {
        Log.e("gcld", "--------------------游戏崩溃了-------------------");
        final String mobileInfo = CrashHandler.getMobileInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("game=mobile_gcld_android");
        sb.append("&msg=");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("android版攻城略地崩溃了\n").append("手机硬件信息：\n").append(mobileInfo).append("========================\n");
        sb2.append(logText + "\n");
        try {
            sb.append(URLEncoder.encode(sb2.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        
        HttpURLConnection conn = null;
        try
        {
            Log.e("gcld", "--------------------上传崩溃信息【开始】-------------------");
            URL url = new URL("http://crash.example/root/flash/write.action");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);

            {
                OutputStream dop = conn.getOutputStream();
                dop.write(sb.toString().getBytes("utf-8"));
                dop.close();
            }

            // getResponseCode sends the request and waits for the status. The reply body is read
            // and logged only for HTTP 200; other codes are only logged.
            int code = conn.getResponseCode();
            String msg = conn.getResponseMessage();

            Log.e("gcld", "--------------------上传崩溃信息【结束】-------------------");
            Log.e("gcld", "上传结果: " + code + "\n " + msg);
            
            if (HttpURLConnection.HTTP_OK == code)
            {
                StringBuffer sb3 = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;
                while ((line = reader.readLine()) != null){
                    sb3.append(line).append("\n");
                }
                reader.close();
                // Log.e takes the tag first, so the body is logged under the literal tag text.
                Log.e("reponse: %s", sb3.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether the upload succeeded or threw.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        
    }
}
