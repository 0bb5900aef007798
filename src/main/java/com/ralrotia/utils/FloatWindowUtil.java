/*
 * Keeps the floating window as static state shared by all callers: a non-null moveView means the
 * window is shown, so a show adds it once and a hide removes it and collapses the menu flag.
 * windowManager is set on a show and reused by hide and updateWindowLayout, which do nothing while
 * no view is shown.
 */
package com.ralrotia.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralrotia.widget.MoveView;

/**
 * The one floating window: a MoveView added to the WindowManager on the left edge, half way down.
 */
public class FloatWindowUtil {
	/**
	 * Display width in pixels, refreshed on each show; 0 until the first show.
	 */
	public static int screenWidth;
	private static boolean menuExpanded;
	private static MoveView moveView;
	private static WindowManager windowManager;

	public static boolean isMenuExpanded() {
		return menuExpanded;
	}

	public static void setMenuExpanded(boolean expanded) {
		menuExpanded = expanded;
	}

	/** Adds the window unless it is shown already. */
	public static void showFloatWindow(Context context) {
		if (moveView != null) {
			return;
		}
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// An overlay type, which needs the draw-over-other-apps permission to be added.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		params.format = PixelFormat.RGBA_8888;
		// The window takes no key focus and lets touches outside it reach the game.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.y = context.getResources().getDisplayMetrics().heightPixels / 2;
		moveView = new MoveView(context);
		moveView.initView();
		moveView.setParams(params);
		windowManager.addView(moveView, params);
	}

	/** Removes the window, if shown, and collapses its menu. */
	public static void hideFloatWindow(Context context) {
		if (moveView != null) {
			windowManager.removeView(moveView);
			// Clearing it lets the next show add a fresh view.
			moveView = null;
		}
		menuExpanded = false;
	}

	public static void updateWindowLayout(WindowManager.LayoutParams params) {
		if (moveView != null) {
			windowManager.updateViewLayout(moveView, params);
		}
	}
}
