/*
 * Runs the local score server, routes the game's HTTP through it as a proxy, and checks a score
 * sent from the game-over screen, a downloaded table, and the failure screen when nothing answers.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scores.ScoreServer;
import unnamed.GameScene;

public class ScoresTest {

	private static Main main;
	private static HttpServer server;

	@BeforeClass
	public static void startServerAndGame() throws Exception {
		// Port 0 takes a free port, which the proxy settings then name, so whatever host the game
		// asks for, the request reaches this server.
		server = ScoreServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		main = startWithoutLoop();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void inTheMainMenu() {
		// All tests share one game, so each starts from menu screen 0 in menu state.
		main.menu.enterState((byte) 0);
		main.state = Main.GAME_STATE_MENU;
	}

	private void showsRow(final String row) throws Exception {
		// Waits until the screen state is no longer 13, then expects state 11 with the row among
		// its lines.
		waitFor(() -> main.menu.screenState != 13);
		assertEquals(11, main.menu.screenState);
		boolean shown = false;
		for (final byte[] line : (byte[][]) field(main.menu, "lines")) {
			shown |= Arrays.equals(main.mainFont.encode(row), line);
		}
		assertTrue(row, shown);
	}

	@Test
	public void scoreSentFromGameOverShowsInTheTable() throws Exception {
		gameOver(main);
		final int score = main.world.score;
		keys(main, BACK);
		waitFor(() -> main.display.getCurrent() == main.menu.nicknameBox);
		main.menu.nicknameBox.setString("Te ster");
		main.menu.commandAction(main.menu.okCommand, main.menu.nicknameBox);
		// The nickname appears lowercased, followed by two spaces and the grouped score.
		showsRow("te ster  " + GameScene.formatNumber(score));
	}

	@Test
	public void topScoresShowsTheTable() throws Exception {
		// 's' + 'e' + 'e' + 'd' + 5000 = 5417, and 5417 % 213 = 92
		new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/score.php?action=send&name=seed&score=5000&crc=92")
				.openStream().close();
		keys(main, DOWN, DOWN, FIRE);
		showsRow("seed  5.000");
	}

	@Test
	public void noServerEndsOnTheFailureScreen() throws Exception {
		// A closed socket's port has no listener, so the request fails. The finally block points
		// the proxy back at the server for the other tests.
		final ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		try {
			keys(main, DOWN, DOWN, FIRE);
			waitFor(() -> main.menu.screenState != 13);
			assertEquals(14, main.menu.screenState);
			keys(main, FIRE);
			assertEquals(0, main.menu.screenState);
		} finally {
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		}
	}
}
