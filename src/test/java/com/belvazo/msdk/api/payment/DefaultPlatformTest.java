/*
 * Tests PayManager built straight from an InitBean config: its login and pay results as seen by a
 * RecordingListener, and the floating window service it starts. setUp waits for game init, creates
 * the platform, drains the main looper so init callbacks land, and marks SQCore as unpaid. Window
 * tests start FloatWindowService from the intent the platform queued, then find the MoveView among
 * the views the Robolectric window manager shadow holds. tearDown destroys the service when a test
 * built one, and SdkFlags.floatWindowBlocked is a static flag that its test restores in a finally
 * block.
 */
package com.belvazo.msdk.api.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.MultiSDKUtils;
import com.belvazo.msdk.api.RecordingListener;
import com.ralrotia.core.SQCore;
import com.ralrotia.core.SdkFlags;
import com.ralrotia.service.FloatWindowService;
import com.ralrotia.utils.DensityUtil;
import com.ralrotia.utils.FloatWindowUtil;
import com.ralrotia.widget.MoveView;
import com.veldavia.tjxs.sy37.tjxs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultPlatformTest {
	private StandInServer server;
	private tjxs game;
	private PayManager platform;
	/**
	 * Stays null unless a test starts the service, which is why tearDown checks it.
	 */
	private ServiceController<FloatWindowService> service;
	private final RecordingListener listener = new RecordingListener();

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		game = Host.launch().get();
		Host.runUntil(() -> Host.logged("ChannelManager", "初始化完成"), "init success");
		// The platform BelvaZoCore makes for a config that names no QQ or WeChat id.
		JSONObject config = new JSONObject("{\"gameid\":\"1000001\",\"partner\":\"1\",\"isFloatWindow\":1}");
		platform = new PayManager(game, new InitBean(config), listener);
		// Draining the looper lets init deliver its bundle and queue the service start before any
		// test looks at them.
		shadowOf(Looper.getMainLooper()).idle();
		// The default for each test is an unpaid answer; corePayResultReachesTheGame flips it to
		// reach the success bundle.
		SQCore.setPaid(false);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	private void pay() throws Exception {
		// RecordingListener never clears itself, so both fields are reset here; otherwise the wait
		// below would see the previous pay's result at once.
		listener.code = null;
		listener.bundle = null;
		platform.pay(game, "g1001", "一堆金币", "金币", "s1", "", "s1_7_r1_u1", "r1", "hero", 1, 6, 10, listener);
		Host.runUntil(() -> listener.code != null || listener.bundle != null, "the pay result");
	}

	/** Logs in through the core and starts the floating window as the platform asked. */
	private void startService() {
		// getNextStartedService pops the intent the platform queued at init, so a test can take it
		// only once.
		Intent started = shadowOf(game.getApplication()).getNextStartedService();
		// Creates the service and delivers one start command with flags 0 and start id 1.
		service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
	}

	private MoveView showWindow() throws Exception {
		platform.login(game, listener);
		ShadowSettings.setCanDrawOverlays(true);
		startService();
		Host.runUntil(() -> window() != null, "the floating window");
		return window();
	}

	private List<View> windows() {
		WindowManager wm = (WindowManager) game.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = new ArrayList<View>();
		// Only MoveView instances count, so any other window the window manager holds is ignored.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof MoveView) {
				windows.add(view);
			}
		}
		return windows;
	}

	private MoveView window() {
		// Null when no floating window is attached.
		return windows().isEmpty() ? null : (MoveView) windows().get(0);
	}

	/** Lets the service's checks run for a second. */
	private static void runChecks() throws InterruptedException {
		// Ten rounds of a 100 ms real sleep followed by a main-looper drain, about one second, for
		// checks that run on other threads and post back.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private View find(MoveView window, String id) {
		// Resolves the view id by name through the game package's resources.
		return window.findViewById(MultiSDKUtils.getIdByName(id, "id", game.getPackageName(), game));
	}

	@Test
	public void initStartsWindowServiceAndCoreLoginSavesAccount() {
		// The init result arrived during setUp, before this test did anything.
		assertNotNull(listener.bundle);
		Intent started = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());

		listener.bundle = null;
		platform.login(game, listener);
		// Login through the core must hand back the saved token and the game id from the config.
		assertEquals(MultiSDKUtils.getToken(game), listener.bundle.getString("token"));
		assertEquals("1000001", listener.bundle.getString("gid"));
	}

	@Test
	public void corePayResultReachesTheGame() throws Exception {
		pay();
		// An unpaid core answer must give 203 and a toast, while the /order request still carries
		// a non-empty order id.
		assertEquals(203, (int) listener.code);
		assertEquals("用户未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(server.requestsTo("/order").get(0).params.get("doid").isEmpty());

		SQCore.setPaid(true);
		pay();
		// A paid core answer must give a bundle that holds a moid.
		assertNotNull(listener.bundle.getString("moid"));
	}

	@Test
	public void orderWithPayOffOrRefusedFails() throws Exception {
		// An order code of -1 from the server is expected to end as 203.
		server.setOrderCode(-1);
		pay();
		assertEquals(203, (int) listener.code);

		// A refused order passes the server's message through with code -1.
		server.refuseOrders("余额不足");
		pay();
		assertEquals(-1, (int) listener.code);
		assertEquals("余额不足", listener.msg);
	}

	@Test
	public void windowShowsOnlyWhenLoggedInAllowedAndInFront() throws Exception {
		// The service runs and overlays are allowed, but with no login no window may appear.
		ShadowSettings.setCanDrawOverlays(true);
		startService();
		runChecks();
		assertNull(window());

		platform.login(game, listener);
		// Logged in but with overlays denied, there is still no window.
		ShadowSettings.setCanDrawOverlays(false);
		runChecks();
		assertNull(window());

		ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		// The game process is reported as cached (background), so even with overlays allowed no
		// window may appear.
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(background));
		ShadowSettings.setCanDrawOverlays(true);
		runChecks();
		assertNull(window());

		// The test changes the same object it handed to the shadow, so the next check sees the
		// game in the foreground.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		Host.runUntil(() -> window() != null, "the floating window");
		runChecks();
		// More check rounds must not add a second window on top of the one already shown.
		assertEquals(1, windows().size());
	}

	@Test
	public void windowHidesWhenBlocked() throws Exception {
		showWindow();
		SdkFlags.floatWindowBlocked = true;
		try {
			// The finally block resets the static flag so that later tests are not left blocked.
			Host.runUntil(() -> window() == null, "the window to hide");
		} finally {
			SdkFlags.floatWindowBlocked = false;
		}
	}

	@Test
	public void dragSnapsToEdgeAndTapOpensMenuTowardsCentre() throws Exception {
		MoveView window = showWindow();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		int width = FloatWindowUtil.screenWidth;

		// Worked drag: a down at (10, 10) then a move to 0.7 of the width keeps the 10 px grab
		// offset. On a 480 px screen that is 336 - 10 = 326 for params.x.
		touch(window.move, MotionEvent.ACTION_DOWN, 10, 10);
		touch(window.move, MotionEvent.ACTION_MOVE, width * 0.7f, 300);
		assertEquals((int) (width * 0.7f) - 10, params.x);
		touch(window.move, MotionEvent.ACTION_UP, width * 0.7f, 300);
		// Released past the middle, the window snaps to the right edge, so x equals the screen
		// width.
		assertEquals(width, params.x);

		touch(window.move, MotionEvent.ACTION_DOWN, width * 0.8f, 300);
		// A move of 3 px across and 2 px down between down and up counts as a tap, not a drag.
		touch(window.move, MotionEvent.ACTION_UP, width * 0.8f + 3, 302);
		assertTrue(FloatWindowUtil.isMenuExpanded());
		// At the right edge the menu opens towards the centre: the left layout shows, the right
		// one hides, and the button gets a 273 dp left margin.
		assertEquals(View.VISIBLE, find(window, "sq_wm_l_layout").getVisibility());
		assertEquals(View.GONE, find(window, "sq_wm_r_layout").getVisibility());
		assertEquals(DensityUtil.dpToPx(game, 273), ((RelativeLayout.LayoutParams) window.move.getLayoutParams()).leftMargin);

		// Clicking the button again collapses the menu and hides the left layout.
		window.move.performClick();
		assertFalse(FloatWindowUtil.isMenuExpanded());
		assertEquals(View.GONE, find(window, "sq_wm_l_layout").getVisibility());

		touch(window.move, MotionEvent.ACTION_DOWN, width * 0.2f, 300);
		touch(window.move, MotionEvent.ACTION_UP, width * 0.2f, 300);
		// A tap at 0.2 of the width is expected to open the right-hand layout with no left margin.
		assertEquals(View.VISIBLE, find(window, "sq_wm_r_layout").getVisibility());
		assertEquals(0, ((RelativeLayout.LayoutParams) window.move.getLayoutParams()).leftMargin);
	}

	@Test
	public void menuOpensPagesAndChangeAccountSwitchesInTheGame() throws Exception {
		MoveView window = showWindow();
		// Each menu button is paired with the page URL it must open as a VIEW intent.
		String[][] pages = { { "leftUser", "http://sdk.example/user" }, { "rightBbs", "http://sdk.example/bbs" },
				{ "leftService", "http://sdk.example/service" } };
		for (String[] page : pages) {
			find(window, page[0]).performClick();
			Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(page[1], opened.getDataString());
		}

		String oldToken = MultiSDKUtils.getToken(game);
		find(window, "rightChange").performClick();
		// Taking the first cocos2dlua log assumes no native message was sent earlier in this test.
		String message = ShadowLog.getLogsForTag("cocos2dlua").get(0).msg;
		assertTrue(message, message.contains("action=switchAccount"));
		assertTrue(message, message.contains("gid=1000001"));
		assertTrue(message, message.contains("token=" + MultiSDKUtils.getToken(game)));
		// Switching account must make a new token, and the native message must carry the new one.
		assertFalse(oldToken.equals(MultiSDKUtils.getToken(game)));
	}
}
