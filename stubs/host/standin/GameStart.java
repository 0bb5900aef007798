/*
 * The start of the game on this machine: Android's launcher and the servers are not here, so this
 * does the host's part. It starts the stand-in server, launches tjxs through create, start and
 * resume as Android would, runs the main looper until the SDK has answered its init, prints the
 * app's log lines to the terminal, then pauses, stops and destroys the activity. Run by the
 * README's start command; it is not a test.
 */
package standin;

import com.veldavia.tjxs.sy37.tjxs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		Host.writeLog(true);
		ActivityController<tjxs> game = Host.launch();
		Host.runUntil(() -> Host.logged("ChannelManager", "初始化"), "the SDK's init");
		game.pause().stop().destroy();
		server.stop();
	}
}
