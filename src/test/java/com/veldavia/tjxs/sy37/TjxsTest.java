/*
 * Launch tests for the tjxs activity: they check the window flags, the game view and SDK init on
 * start, and that resume, pause and new intents are passed on to the stat and platform code, seen
 * through logs.
 */
package com.veldavia.tjxs.sy37;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class TjxsTest {

	@Test
	public void startKeepsScreenOnMakesGameViewAndInitialisesSdk() throws Exception {
		tjxs game = Host.launch().get();
		Host.runUntil(() -> Host.logged("ChannelManager", "初始化完成"), "init success");

		// The keep-screen-on flag must be set on the activity window.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The game view must be a LuaGLSurfaceView, and it must hold focus after start.
		assertTrue(Cocos2dxGLSurfaceView.getInstance() instanceof LuaGLSurfaceView);
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
		assertTrue(Host.logged("BelvaZoCore", "接入--QQ&微信--"));
	}

	@Test
	public void lifecycleIsForwardedToThePlatform() throws Exception {
		ActivityController<tjxs> game = Host.launch();
		Host.runUntil(() -> Host.logged("ChannelManager", "初始化完成"), "init success");

		assertTrue(Host.logged("StatService", "resume"));
		// A new intent must be passed on to the platform's callback, as its log line shows.
		game.newIntent(new Intent());
		assertTrue(Host.logged("BelvaZoCore", "--> onNewIntent --> tencent callback"));
		// Pause must reach StatService; destroy then ends the activity.
		game.pause().stop();
		assertTrue(Host.logged("StatService", "pause"));
		game.destroy();
	}
}
