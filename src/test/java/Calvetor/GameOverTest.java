/*
 * Plays a round to its end with the frame loop stopped, then checks that world state 5 shows the
 * score, and that OK followed by one tick gives state 2 with the score back at 0.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScene;

public class GameOverTest {

	@Test
	public void fallingOutShowsTheScoreAndOkPlaysAgain() throws Exception {
		final Main main = startWithoutLoop();
		gameOver(main);
		final GameScene world = main.world;
		assertTrue(world.score > 0);
		assertEquals(5, world.state);
		// The last text line must hold the score, grouped by formatNumber and encoded in the main
		// font.
		assertArrayEquals(main.mainFont.encode(GameScene.formatNumber(world.score)),
				world.textLines[world.textLines.length - 1]);

		keys(main, OK);
		world.tick();
		assertEquals(2, world.state);
		assertEquals(0, world.score);
	}
}
