package com.veldavia.tjxs.sy37;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's GL view, made by tjxs.onCreateGLSurfaceView.
 */
public class LuaGLSurfaceView extends Cocos2dxGLSurfaceView {

	public LuaGLSurfaceView(Context context) {
		// Only passes the context on. All behaviour comes from Cocos2dxGLSurfaceView.
		super(context);
	}
}
