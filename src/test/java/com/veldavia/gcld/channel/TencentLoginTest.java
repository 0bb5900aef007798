/*
 * Covers login through the chooser dialog that ChannelManager.login shows: the native message
 * logged under the cocos2dlua tag, the token check against /verifyToken, and the failure codes 203
 * and 205 shown by log and toast. setUp installs the needed packages, launches the game and waits
 * for channel init. chooseLogin and loginWithQQ are static so that TencentPayTest can log in the
 * same way, and they use the same log tag for native messages. The role-report test checks which
 * updatePlayerInfo calls reach /createRole.
 */
package com.veldavia.gcld.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.belvazo.msdk.api.MultiSDKUtils;
import com.tencent.msdk.api.WGPlatform;
import com.veldavia.gcld.channel.sdk.BelvaZo;
import com.veldavia.tjxs.sy37.tjxs;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TencentLoginTest {
	private StandInServer server;
	private ActivityController<tjxs> game;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		Host.install("com.tencent.mobileqq");
		Host.install("com.tencent.mm");
		game = Host.launch();
		Host.runUntil(() -> Host.logged("ChannelManager", "初始化完成"), "init success");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Native login and switch messages are read from the cocos2dlua log tag.
	 */
	static List<ShadowLog.LogItem> nativeMessages() {
		return ShadowLog.getLogsForTag("cocos2dlua");
	}

	/** Starts a login from the engine and picks a button of the chooser. */
	static void chooseLogin(String button) throws Exception {
		ChannelManager.getInstance().login();
		// Waits until the chooser dialog is both created and showing before clicking.
		Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "the chooser");
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The button id is resolved by name from the dialog's own package.
		chooser.findViewById(MultiSDKUtils.getIdByName(button, "id", chooser.getContext().getPackageName(), chooser.getContext())).performClick();
	}

	/** Logs in with QQ as the engine would, until the native login message. */
	public static String loginWithQQ() throws Exception {
		// The count taken before the login lets the wait below detect a new message even when
		// earlier ones exist.
		int before = nativeMessages().size();
		chooseLogin("login_by_qq_btn");
		Host.runUntil(() -> nativeMessages().size() > before, "the native login message");
		// Returns the newest native message, the one this login produced.
		return nativeMessages().get(nativeMessages().size() - 1).msg;
	}

	private void assertListenerTold(int code, String msg) {
		// The error code is checked through a log under the tag "错误码:", and the message through
		// the latest toast.
		assertTrue(Host.logged("错误码:", String.valueOf(code)));
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginThroughChooserSendsNativeLoginMessage() throws Exception {
		String message = loginWithQQ();

		assertTrue(message, message.contains("action=login"));
		assertTrue(message, message.contains("state=1"));
		assertTrue(message, message.contains("pid=1"));
		assertTrue(message, message.contains("gid=1000001"));
		// The message carries the channel id and a username that starts with qq_.
		assertTrue(message, message.contains("channelId=and_tjxs_txzq_37wan_preview"));
		assertTrue(message, message.contains("username=qq_"));
		String token = MultiSDKUtils.getToken(game.get());
		assertFalse(token.isEmpty());
		// The token stored after login must be the last field of the message.
		assertTrue(message, message.endsWith("token=" + token));
		StandInServer.Request verify = server.requestsTo("/verifyToken").get(0);
		String openId = new JSONObject(verify.params.get("pdata")).getString("puid");
		// The puid sent in the verify request's pdata must appear in the value
		// MultiSDKUtils.getYYB saved.
		assertTrue(MultiSDKUtils.getYYB(game.get()).contains(openId));
		assertEquals("1000001", verify.params.get("gid"));
	}

	@Test
	public void logoutLogsInAgain() throws Exception {
		String first = loginWithQQ();
		ChannelManager.getInstance().logout();
		// Logout is expected to bring the chooser back, and here the login_by_wx_btn button is
		// picked.
		Host.runUntil(() -> ShadowDialog.getLatestDialog().isShowing(), "the chooser");
		ShadowDialog.getLatestDialog().findViewById(MultiSDKUtils.getIdByName("login_by_wx_btn", "id", game.get().getPackageName(), game.get())).performClick();
		// Exactly two native messages, and the second must be a different wx_ login.
		Host.runUntil(() -> nativeMessages().size() == 2, "the second login message");

		String second = nativeMessages().get(1).msg;
		assertTrue(second, second.contains("action=login"));
		assertTrue(second, second.contains("username=wx_"));
		assertFalse(first.equals(second));
	}

	@Test
	public void missingQqIsToldAndSendsNothing() throws Exception {
		// Without the package behind login_by_qq_btn, the listener gets 203 with the not-installed
		// toast and no native message is sent.
		shadowOf(game.get().getPackageManager()).removePackage("com.tencent.mobileqq");
		chooseLogin("login_by_qq_btn");
		shadowOf(Looper.getMainLooper()).idle();

		assertListenerTold(203, "未安装QQ，请先安装");
		assertTrue(nativeMessages().isEmpty());
	}

	@Test
	public void msdkFailureAndDismissedChooserAreTold() throws Exception {
		// The flag makes the next login fail, which is expected to come back as 203 with the
		// login-failed reason in the log and the toast.
		WGPlatform.setNextLoginFlag(1002);
		chooseLogin("login_by_qq_btn");
		Host.runUntil(() -> Host.logged("错误原因", "用户登录QQ失败"), "the MSDK failure");
		assertListenerTold(203, "用户登录QQ失败");

		ChannelManager.getInstance().login();
		// Cancelling the chooser is reported as 205, and no native message is ever sent in this
		// test.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertListenerTold(205, "取消登录");
		assertTrue(nativeMessages().isEmpty());
	}

	@Test
	public void unverifiedTokenIsToldAndSendsNothing() throws Exception {
		// With the server stopped, token verification fails and must give 203 with no native
		// message.
		server.stop();
		chooseLogin("login_by_qq_btn");
		Host.runUntil(() -> Host.logged("错误码:", "203"), "the verify failure");
		assertTrue(nativeMessages().isEmpty());
	}

	@Test
	public void resumeWithoutLoginAnswerReportsCancel() throws Exception {
		// NO_ANSWER keeps the login pending, so only the resume can end it.
		WGPlatform.setNextLoginFlag(WGPlatform.NO_ANSWER);
		chooseLogin("login_by_qq_btn");
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().resume();
		// 1500 ms after resume, the pending login is expected to be reported as cancelled with
		// 205.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		assertListenerTold(205, "取消登录");
	}

	@Test
	public void guestLoginFocusesGameView() {
		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		view.clearFocus();
		// Guest login must give focus back to the game view that was cleared above.
		new BelvaZo().guestLogin();
		assertTrue(view.isFocused());
	}

	@Test
	public void roleReportReachesServerOnlyWhenRoleIsCreated() throws Exception {
		ChannelManager.getInstance().updatePlayerInfo("u1", "r1", "10", "hero", "s1",
				"{\"serverName\":\"一区\",\"playerGold\":\"100\",\"vipLv\":\"2\",\"isCreateRole\":true}");
		// The first report has isCreateRole true and a vipLv, and exactly one /createRole request
		// is expected, carrying dsid s1 and the role JSON.
		Host.runUntil(() -> server.requestsTo("/createRole").size() == 1, "the role report");
		StandInServer.Request report = server.requestsTo("/createRole").get(0);
		assertEquals("s1", report.params.get("dsid"));
		JSONObject role = new JSONObject(report.params.get("roleinfo"));
		assertEquals("hero", role.getString("roleName"));
		assertEquals("10", role.getString("roleLevel"));
		assertEquals("2", role.getString("vipLevel"));

		// Neither of these later calls may produce another /createRole request: the first has no
		// vipLv, and the second has isCreateRole false.
		ChannelManager.getInstance().updatePlayerInfo("u1", "r2", "1", "other", "s1",
				"{\"serverName\":\"一区\",\"playerGold\":\"100\",\"isCreateRole\":true}");
		ChannelManager.getInstance().updatePlayerInfo("u1", "r3", "1", "third", "s1",
				"{\"serverName\":\"一区\",\"playerGold\":\"100\",\"vipLv\":\"2\",\"isCreateRole\":false}");
		// The real sleep gives any background request time to start, and the idle drains the main
		// looper before the count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.requestsTo("/createRole").size());
	}
}
