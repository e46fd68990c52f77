package Calvetor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsIntoTheMainMenu() throws Exception {
		final Main main = Emulator.start();
		assertEquals(Main.GAME_STATE_MENU, main.state);
		assertEquals(0, main.level.screenState);
	}
}
