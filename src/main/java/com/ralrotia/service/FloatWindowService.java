package com.ralrotia.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.ralrotia.utils.FloatWindowUtil;

import java.util.Timer;

/**
 * Runs FloatWindowCheckTask every half second, which shows or hides the floating window on the
 * main thread through handler.
 */
public class FloatWindowService extends Service {
	/** The config's floating-window switch, given by the starter; on by default. */
	public static final String EXTRA_ENABLED = "floatWindowEnabled";
	/**
	 * The timer thread's task posts here so the window is touched only on the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	private Timer timer;
	private boolean windowEnabled = true;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null when the system restarts the sticky service. The last value, or true,
		// then stays.
		if (intent != null) {
			windowEnabled = intent.getBooleanExtra(EXTRA_ENABLED, true);
		}
		// Only one timer is made. A later start only updates windowEnabled.
		if (timer == null) {
			timer = new Timer(true);
			// The first check runs at once, then every 500 ms. At a fixed rate, late runs catch up
			// in a burst.
			timer.scheduleAtFixedRate(new FloatWindowCheckTask(this), 0, 500);
		}
		// After a kill, the system restarts the service with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// A show that the last check queued must not bring the window back.
		handler.removeCallbacksAndMessages(null);
		// Hidden after the queue is cleared, so no queued show can follow.
		FloatWindowUtil.hideFloatWindow(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** True while the game is not in front. */
	boolean isWindowSuppressed() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// This may be null. Since Android 5 it lists only the app's own processes, which is all
		// this check needs.
		if (am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (getPackageName().equals(info.processName)) {
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// No entry for the package counts as not in front.
		return true;
	}

	/** True when the app may draw over other apps. */
	boolean canShowWindow() {
		// Settings.canDrawOverlays needs API 23.
		return Settings.canDrawOverlays(this);
	}

	boolean isWindowEnabled() {
		return windowEnabled;
	}

	/** True while the screen is locked. */
	boolean isWindowForcedHidden() {
		return ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}
}
