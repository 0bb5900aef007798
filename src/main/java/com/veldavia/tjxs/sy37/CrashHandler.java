/*
 * Crash screen with two buttons. Report shows a blocking progress dialog and starts a LogTask,
 * which captures recent logcat lines and uploads them with device details. Close just finishes. If
 * the task has not finished 3000 ms after the click, it is cancelled and an error dialog appears.
 * tjxs.onNativeCrashed opens this screen, and LogTask builds its report with the static helpers
 * readAllOf and getMobileInfo.
 */
package com.veldavia.tjxs.sy37;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.tmgp.txzq.sqsy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class CrashHandler extends Activity {
	public final static String TAG = "CrashHandler";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle(R.string.crash_title);
		this.setContentView(R.layout.crashhandler);
        TextView tipView = (TextView)this.findViewById(R.id.crashText);
        tipView.setText(this.getString(R.string.crash_tip));
    
        final Button logButton = (Button)this.findViewById(R.id.report);
        // The close button's id comes from the library's R class rather than the app's.
        Button closeButton = (Button)this.findViewById(com.sy37.sdk.library.R.id.close);
    
        logButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				final ProgressDialog progress = new ProgressDialog(CrashHandler.this);
				progress.setMessage(CrashHandler.this.getString(R.string.getting_log));
				progress.setIndeterminate(true);
				progress.setCancelable(false);
				
				progress.show();
				final AsyncTask<Void, Void, Void> task = new LogTask(CrashHandler.this, progress).execute();
				
				// This check runs once, 3000 ms after the click. A task that finished in time has
				// already dismissed progress and finished the activity in onPostExecute.
				logButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							progress.dismiss();
							task.cancel(true);
							new AlertDialog.Builder(CrashHandler.this)
							.setMessage(R.string.get_log_faild)
							.setCancelable(true)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
							
						}
					}
				}, 3000);
				
			}
		});
        
        closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				CrashHandler.this.finish();
			}
		});
		
	}
	
	static String readAllOf(InputStream stream) throws IOException {
		
		// Reads until readLine returns null and ends every line with \n; 8096 is the reader's
		// buffer size in chars.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream), 8096);
		
		StringBuilder log = new StringBuilder();

		while (true) {
			String line = reader.readLine();
			if (line == null) {
				break;
			}
			log.append(line);
			log.append("\n");
		}
		return log.toString();
	
	}
	
	public static String getMobileInfo() {

		StringBuffer sb = new StringBuffer();
		// 利用反射获取 Build 的所有属性
		try {
			// Each declared field of Build is read as a static with get(null) and written as
			// name=value<br/>. A field that is non-static or holds null throws, and because the
			// catch sits outside the loop, the text keeps only the fields read before it.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				String value = field.get(null).toString();
				sb.append(name + "=" + value);
				sb.append("<br/>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
