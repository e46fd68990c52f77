/*
 * The volume screen is state 10. There, LEFT stops at 0 and RIGHT at 5, and OK saves the value 4,
 * which loadSettings reads back after the value is changed to 1.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.MusicPlayer;

public class VolumeTest {

	@Test
	public void leftAndRightStayWithinZeroToFiveAndOkSavesIt() throws Exception {
		final Main main = start();
		keys(main, DOWN, FIRE);
		assertEquals(10, main.menu.screenState);
		keys(main, LEFT, LEFT, LEFT);
		assertEquals(0, MusicPlayer.volume);
		keys(main, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, LEFT);
		assertEquals(4, MusicPlayer.volume);
		keys(main, OK);
		assertEquals(0, main.menu.screenState);

		MusicPlayer.volume = 1;
		main.loadSettings();
		assertEquals(4, MusicPlayer.volume);
	}
}
