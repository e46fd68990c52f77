/*
 * Starts a round by hand and follows the countdown, the first scoring landing, the change in posY
 * after it, and a sideways step from each of LEFT and RIGHT.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameScene;

public class RoundTest {

	@Test
	public void countsDownLandsOnABirdBouncesAndScores() throws Exception {
		final Main main = startWithoutLoop();
		keys(main, FIRE);
		final GameScene world = main.world;
		assertEquals(Main.GAME_STATE_MAIN, main.state);
		// The digit drops every 11 ticks, from 3 to 2. After 22 ticks the world is in state 2 and
		// after 33 in state 0, the count newRound uses.
		for (int digit = 3; digit > 1; digit--) {
			assertEquals(digit, world.countdown);
			ticks(main, 11);
		}
		assertEquals(2, world.state);
		ticks(main, 11);
		assertEquals(0, world.state);

		int ticks = 0;
		while (world.score == 0 && ticks++ < 100) {
			world.tick();
		}
		assertTrue(world.score > 0);
		final int landedY = world.player.posY;
		ticks(main, 3);
		assertTrue(world.player.posY > landedY);

		final int x = world.player.posX;
		main.canvas.keyPressed(LEFT);
		world.tick();
		main.canvas.keyReleased(LEFT);
		final int left = world.player.posX;
		assertTrue(left < x);
		main.canvas.keyPressed(RIGHT);
		world.tick();
		assertTrue(world.player.posX > left);
	}
}
