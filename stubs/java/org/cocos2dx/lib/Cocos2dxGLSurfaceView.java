/*
 * Stand-in for the Cocos2d-x engine's GL view (the engine and its renderer are not part of this
 * project): a focusable view that keeps the latest instance for getInstance. It draws nothing.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * This stub extends SurfaceView, unlike Cocos2d-x, whose view extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}
}
