/*
 * BACK during a round opens menu screen 1, where FIRE resumes with the same hero in world state 0,
 * while BACK, DOWN, FIRE starts afresh with a new hero, world state 2 and score 0.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.Hero;

public class InGameMenuTest {

	@Test
	public void backOpensTheMenuContinueReturnsNewGameRestarts() throws Exception {
		final Main main = startWithoutLoop();
		newRound(main);
		final Hero hero = main.world.player;
		keys(main, BACK);
		assertEquals(Main.GAME_STATE_MENU, main.state);
		assertEquals(1, main.menu.screenState);

		keys(main, FIRE);
		assertEquals(Main.GAME_STATE_MAIN, main.state);
		assertSame(hero, main.world.player);
		assertEquals(0, main.world.state);

		keys(main, BACK, DOWN, FIRE);
		assertEquals(Main.GAME_STATE_MAIN, main.state);
		assertNotSame(hero, main.world.player);
		assertEquals(2, main.world.state);
		assertEquals(0, main.world.score);
	}
}
