/*
 * Stand-in for the Android host's part in runs and tests: it launches the game's activity the way
 * Android does, runs the main looper while the app's background requests answer, and writes the
 * app's log to the file that the logcat stand-in (stubs/bin/logcat) prints.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.veldavia.tjxs.sy37.tjxs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class Host {

	/** The log file the logcat stand-in reads: $LOGCAT_FILE, else logcat.txt in the temp folder. */
	public static String logcatFile() {
		String file = System.getenv("LOGCAT_FILE");
		return file != null ? file : System.getProperty("java.io.tmpdir") + "/logcat.txt";
	}

	/** Sends the app's log to the logcat file and, when echo is set, to the terminal too. */
	public static void writeLog(boolean echo) throws IOException {
		final OutputStream file = new FileOutputStream(logcatFile(), true);
		final PrintStream terminal = System.out;
		ShadowLog.stream = new PrintStream(!echo ? file : new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] bytes, int offset, int length) throws IOException {
				file.write(bytes, offset, length);
				terminal.write(bytes, offset, length);
			}
		}, true, "UTF-8");
	}

	/** Puts a package on the device, as if the player had installed that app. */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Launches the game's activity as Android does: create, start, resume, shown. */
	public static ActivityController<tjxs> launch() {
		return Robolectric.buildActivity(tjxs.class).create().start().resume().visible();
	}

	/** Runs the main looper until done holds, for 10 s at most. */
	public static void runUntil(BooleanSupplier done, String what) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Whether a log line of the tag holds the text. */
	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
