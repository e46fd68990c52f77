/*
 * OK during a round sets world state 1, in which ticks change neither tickCount nor the hero's y,
 * and a second OK sets state 0 so that ticks count again.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void okPausesTheWorldAndOkAgainGoesOn() throws Exception {
		final Main main = startWithoutLoop();
		newRound(main);
		keys(main, OK);
		assertEquals(1, main.world.state);
		final long tick = main.world.tickCount;
		final int y = main.world.player.posY;
		ticks(main, 10);
		assertEquals(tick, main.world.tickCount);
		assertEquals(y, main.world.player.posY);

		keys(main, OK);
		assertEquals(0, main.world.state);
		ticks(main, 10);
		assertTrue(main.world.tickCount > tick);
	}
}
