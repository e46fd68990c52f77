/*
 * Writes an entry to the error log, presses pound in the start menu, and checks that the display
 * turns to an Alert whose text equals the whole log, that entry included.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ErrorLogTest {

	@Test
	public void poundInAMenuShowsTheErrorLog() throws Exception {
		final Main main = start();
		Main.logError("test entry");
		keys(main, Canvas.KEY_POUND);
		waitFor(() -> main.display.getCurrent() instanceof Alert);
		final Alert alert = (Alert) main.display.getCurrent();
		assertEquals(Main.readErrorLog(), alert.getString());
	}
}
