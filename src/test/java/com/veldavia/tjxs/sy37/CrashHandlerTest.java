/*
 * Tests the crash screen that tjxs.onNativeCrashed starts. setUp triggers the crash, checks that
 * the started intent targets CrashHandler and builds the screen from it. One test follows the
 * report button through a progress dialog, an upload to /root/flash/write.action and the screen
 * finishing. The other delays the upload so that the failure dialog appears and only the close
 * button finishes the screen.
 */
package com.veldavia.tjxs.sy37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.tmgp.txzq.sqsy.R;

import java.net.URLDecoder;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private StandInServer server;
	private CrashHandler screen;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer();
		Host.writeLog(false);
		tjxs game = Host.launch().get();
		tjxs.onNativeCrashed();
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), started.getComponent().getClassName());
		// The screen is built from the started intent so it gets whatever the crash path put into
		// it.
		screen = Robolectric.buildActivity(CrashHandler.class, started).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void reportPostsDeviceInfoAndLogThenCloses() throws Exception {
		assertEquals(screen.getString(R.string.crash_title), screen.getTitle().toString());
		assertEquals(screen.getString(R.string.crash_tip), ((TextView) screen.findViewById(R.id.crashText)).getText().toString());
		assertEquals(screen.getString(R.string.report), ((Button) screen.findViewById(R.id.report)).getText().toString());
		assertEquals(screen.getString(R.string.close), ((Button) screen.findViewById(R.id.close)).getText().toString());

		screen.findViewById(R.id.report).performClick();
		// While the upload runs, a ProgressDialog must be showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.runUntil(screen::isFinishing, "the report to finish");

		String body = server.requestsTo("/root/flash/write.action").get(0).body;
		// The body is form-encoded with game first, so everything after "&msg=" is the message.
		assertTrue(body.startsWith("game=mobile_gcld_android&msg="));
		// The 5 added to indexOf skips the five characters of "&msg=" before URL-decoding.
		String msg = URLDecoder.decode(body.substring(body.indexOf("&msg=") + 5), "utf-8");
		// The message must hold the device info block with its separator line, and the crash text.
		assertTrue(msg, msg.contains("手机硬件信息：\n" + CrashHandler.getMobileInfo() + "========================\n"));
		assertTrue(msg, msg.contains("on native crashed"));
		// The progress dialog is dismissed once the report is done.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reportNotDoneInThreeSecondsShowsFailureAndCloseFinishes() throws Exception {
		// The server holds the upload, and 3000 ms of main-looper time then pass while it is still
		// pending.
		server.setCrashDelay(2000);
		screen.findViewById(R.id.report).performClick();
		Host.runUntil(() -> !server.requestsTo("/root/flash/write.action").isEmpty(), "the upload to start");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

		AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.get_log_faild), shadowOf(failure).getMessage().toString());
		// On a failed report the screen shows the failure message and stays open.
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.close).performClick();
		// Close finishes the screen even after the failure.
		assertTrue(screen.isFinishing());
	}
}
