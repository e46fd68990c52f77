/*
 * Follows the menu tune's player and volume control through the volume screen, a round and its
 * end, where the lose tune's player must be started.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

	@Test
	public void menuTuneFollowsTheVolumeAndStopsForARoundThatEndsWithTheLoseTune() throws Exception {
		final Main main = startWithoutLoop();
		assertEquals(Player.STARTED, main.music.player.getState());
		assertEquals(40, main.music.volumeControl.getLevel());

		keys(main, DOWN, FIRE, RIGHT);
		// One RIGHT raised the level from 40 to 60, so each volume step is 20 on the control.
		assertEquals(60, main.music.volumeControl.getLevel());
		keys(main, LEFT, LEFT, LEFT);
		assertEquals(0, main.music.volumeControl.getLevel());
		assertEquals(Player.PREFETCHED, main.music.player.getState());
		// volume 0 turns the music off; one step up turns it on again for the round's tunes
		keys(main, RIGHT, OK, UP);
		// The UP above put the selection back on the first entry, which newRound's FIRE picks.
		newRound(main);
		assertEquals(Player.PREFETCHED, main.music.player.getState());
		gameOver(main);
		assertEquals(Player.STARTED, main.loseMusic.player.getState());
	}
}
