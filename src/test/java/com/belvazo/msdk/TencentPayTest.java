/*
 * Drives the game's pay flows end to end under Robolectric, entering either through
 * ChannelManager.pay with a JSON argument string or through BelvaZoCore.pay, while a StandInServer
 * records every request by path. setUp installs the needed packages, launches the game, waits for
 * channel init, logs in with TencentLoginTest.loginWithQQ and marks the UnipayPlugAPI plugin as
 * unpaid. Each test then sets the server's balance or answers and the plugin's paid flag, and
 * waits for a log line, a dialog, a started activity or a RecordingListener result. Tests check
 * which of /order and /paySecond were called, and with which parameters.
 */
package com.belvazo.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvazo.msdk.api.SDKActivity;
import com.belvazo.msdk.api.RecordingListener;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.channel.TencentLoginTest;
import com.veldavia.tjxs.sy37.tjxs;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TencentPayTest {
	/**
	 * The pay arguments ChannelManager.pay receives: order g1001, money 650, gold "60", item 7.
	 * The tests expect money 650 to reach /order as dmoney "6.0" and /paySecond as money "6", and
	 * gold to reach /paySecond as costGameCoins "60".
	 */
	private static final String ARGS = "{\"orderId\":\"g1001\",\"money\":650,\"gold\":\"60\",\"itemId\":\"7\"}";
	private StandInServer server;
	private tjxs game;
	/**
	 * Only payThroughCore passes this listener; tests that pay through ChannelManager watch log
	 * lines instead. code is set only on failure and bundle only on success.
	 */
	private final RecordingListener listener = new RecordingListener();

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		// The pay path looks for the com.tencent.unipay package;
		// missingPluginFailsAndOffersTheBundledOne removes it to reach the install branch.
		Host.install("com.tencent.mobileqq");
		Host.install("com.tencent.unipay");
		game = Host.launch().get();
		// Payment is only tried after the ChannelManager init log line appears, so that pay does
		// not race the SDK setup.
		Host.runUntil(() -> Host.logged("ChannelManager", "初始化完成"), "init success");
		// Every test starts from a finished login made through the chooser dialog, using the same
		// helper as the login tests.
		TencentLoginTest.loginWithQQ();
		// The plugin flag is reset to unpaid each time; tests that need a paid answer from the
		// plugin set it to true before paying.
		UnipayPlugAPI.setPaid(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Static, so it reaches the game through the tjxs singleton rather than the instance field.
	 */
	private static Intent nextStarted() throws Exception {
		ShadowApplication app = shadowOf(game().getApplication());
		// peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
		// getNextStartedActivity below then pops it.
		Host.runUntil(() -> app.peekNextStartedActivity() != null, "a started activity");
		return app.getNextStartedActivity();
	}

	private static tjxs game() {
		return tjxs.getInstance();
	}

	/** Runs the Midas screen that pay opened, until it has finished. */
	private TencentPayActivity runMidasScreen() throws Exception {
		Intent intent = nextStarted();
		assertEquals(TencentPayActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent so the screen receives the extras that pay put into it.
		TencentPayActivity screen = Robolectric.buildActivity(TencentPayActivity.class, intent).setup().get();
		// One second of main-looper time lets the screen's posted work run before the wait for it
		// to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Host.runUntil(screen::isFinishing, "the Midas screen to finish");
		return screen;
	}

	/** Pays 6 yuan for 60 coins through the SDK facade, recording the result. */
	private void payThroughCore(String orderId) {
		// "" is passed for one field, "s1_7_r1_u1" is the ext value the order should echo back as
		// dext, and the numbers are 1, 6 and 10.
		BelvaZoCore.getInstance().pay(game, orderId, "一堆金币", "金币", "s1", "", "s1_7_r1_u1", "r1", "hero", 1, 6, 10, listener);
	}

	private AlertDialog payDialog() throws Exception {
		Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, "the pay dialog");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void noBalanceOpensMidasAndUnpaidFails() throws Exception {
		// With no balance set on the server, pay is expected to skip the coin dialog and open the
		// payment screen directly.
		ChannelManager.getInstance().pay("u1", "r1", "hero", "s1", ARGS);
		runMidasScreen();
		Host.runUntil(() -> Host.logged("BelvaZo", "@@@ user pay failed"), "the pay failure");

		// Only the first /order request is read; the order id, money and ext from ARGS must appear
		// as doid, dmoney and dext.
		StandInServer.Request order = server.requestsTo("/order").get(0);
		assertEquals("g1001", order.params.get("doid"));
		assertEquals("6.0", order.params.get("dmoney"));
		assertEquals("s1_7_r1_u1", order.params.get("dext"));
		// An unpaid answer from the plugin must stop the flow before the second pay call.
		assertTrue(server.requestsTo("/paySecond").isEmpty());
	}

	@Test
	public void paidMidasAndSecondPaySucceed() throws Exception {
		UnipayPlugAPI.setPaid(true);
		// The server answers the second pay as paid, so the whole flow succeeds.
		server.setSecondPayPaid(true);
		ChannelManager.getInstance().pay("u1", "r1", "hero", "s1", ARGS);
		runMidasScreen();
		Host.runUntil(() -> Host.logged("BelvaZo", "@@@ user pay success"), "the pay success");

		StandInServer.Request second = server.requestsTo("/paySecond").get(0);
		assertEquals("60", second.params.get("costGameCoins"));
		assertEquals("6", second.params.get("money"));
	}

	@Test
	public void enoughBalanceConfirmedPaysWithCoins() throws Exception {
		// A balance of 100 covers the 60 coins, so a confirm dialog is expected instead of the
		// payment screen.
		server.setBalance(100);
		server.setSecondPayPaid(true);
		ChannelManager.getInstance().pay("u1", "r1", "hero", "s1", ARGS);
		AlertDialog dialog = payDialog();
		// The dialog message must show the order amount as 6.0.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("充值金额：6.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.runUntil(() -> Host.logged("BelvaZo", "@@@ user pay success"), "the pay success");
		// Paying with coins must not start any activity; the queue of started activities stays
		// empty.
		assertNull(shadowOf(game().getApplication()).getNextStartedActivity());
	}

	@Test
	public void someBalanceAsksToRechargeThroughMidas() throws Exception {
		// A balance of 20 is below the 60 coins needed, so the dialog is expected to offer a
		// recharge of the missing 4.
		server.setBalance(20);
		ChannelManager.getInstance().pay("u1", "r1", "hero", "s1", ARGS);
		AlertDialog dialog = payDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("还需要充值:4元"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Confirming the recharge opens the payment screen, and no second pay is sent before it
		// answers.
		assertEquals(TencentPayActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(server.requestsTo("/paySecond").isEmpty());
	}

	@Test
	public void unpaidSecondPayIsTriedFourTimesThenFails() throws Exception {
		UnipayPlugAPI.setPaid(true);
		payThroughCore("g1002");
		runMidasScreen();
		// Worked timing: after send number n the loop advances the main looper n seconds (1, 2 and
		// 3 s), and each step releases the next retry. With the first send that makes 4 /paySecond
		// requests before the listener gets 203.
		for (int tries = 1; tries <= 3; tries++) {
			final int sent = tries;
			Host.runUntil(() -> server.requestsTo("/paySecond").size() == sent, "second pay " + sent);
			// Counts the BelvaZoCore retry log lines so the next idle only starts once retry n has
			// been logged.
			Host.runUntil(() -> ShadowLog.getLogsForTag("BelvaZoCore").stream().filter(l -> l.msg.contains("再次调用二次充值接口")).count() == sent, "retry " + sent);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000L * tries));
		}
		Host.runUntil(() -> listener.code != null, "the failure");

		assertEquals(203, (int) listener.code);
		// One first call plus three retries; a fifth request would mean the retry limit had moved.
		assertEquals(4, server.requestsTo("/paySecond").size());
		// Success never fired, since bundle is only set on success.
		assertNull(listener.bundle);
	}

	@Test
	public void unreadableSecondPayAnswerIsTold() throws Exception {
		UnipayPlugAPI.setPaid(true);
		// "busy" is not a readable answer, and the listener must still get the failure code 203.
		server.setSecondPayAnswer("busy");
		payThroughCore("g1006");
		runMidasScreen();
		Host.runUntil(() -> listener.code != null, "the failure");
		assertEquals(203, (int) listener.code);
	}

	@Test
	public void resumeBeforeTheMidasAnswerMakesNoSecondPayAfterAFailure() throws Exception {
		payThroughCore("g1007");
		Intent intent = nextStarted();
		ActivityController<TencentPayActivity> screen = Robolectric.buildActivity(TencentPayActivity.class, intent).setup();
		// Running one task only starts the screen, so the resume below comes before the plugin has
		// answered.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The pause and resume pair mimics the user coming back from the payment screen without an
		// answer.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

		// The flow must end with -1, and no second pay URL may be logged afterwards.
		assertEquals(-1, (int) listener.code);
		assertFalse(Host.logged("BelvaZoCore", "二次提交URL"));
	}

	@Test
	public void refusedOrderIsTold() throws Exception {
		// The server refuses the order with this message, and the listener is expected to get -1.
		server.refuseOrders("活动已结束");
		payThroughCore("g1005");
		Host.runUntil(() -> listener.code != null, "the failure");
		assertEquals(-1, (int) listener.code);
	}

	@Test
	public void argsMissingAKeyMakeNoPayCall() throws Exception {
		// The args lack itemId, so no /order request may be made.
		ChannelManager.getInstance().pay("u1", "r1", "hero", "s1", "{\"orderId\":\"g1003\",\"money\":650,\"gold\":\"60\"}");
		// The real sleep gives any background order request time to start, and the idle drains
		// main-looper work before checking that nothing reached /order.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.requestsTo("/order").isEmpty());
	}

	@Test
	public void missingPluginFailsAndOffersTheBundledOne() throws Exception {
		// Without the plugin package, pay must fail and offer the bundled APK instead.
		shadowOf(game.getPackageManager()).removePackage("com.tencent.unipay");
		// External storage is marked mounted before the bundled plugin is offered for install.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		payThroughCore("g1004");

		// The -1 is checked with no wait, so the failure reaches the listener during the pay call
		// itself.
		assertEquals(-1, (int) listener.code);
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("TencentUnipay.apk", apk.getName());
		// The offered APK must be copied into the game's cache directory and must not be empty.
		assertEquals(game.getCacheDir(), apk.getParentFile());
		assertTrue(apk.length() > 0);
		assertTrue(server.requestsTo("/order").isEmpty());
	}

	@Test
	public void returnLabelShowsAfterFourSecondsAndClosesOnTap() {
		SDKActivity screen = Robolectric.buildActivity(SDKActivity.class).setup().get();
		ViewGroup layer = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		TextView label = (TextView) layer.getChildAt(0);
		// The return label in the first child of the content layer starts hidden.
		assertEquals(View.GONE, label.getVisibility());

		// After 4000 ms of main-looper time the label shows, and tapping it finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(View.VISIBLE, label.getVisibility());
		label.performClick();
		assertTrue(screen.isFinishing());
	}
}
