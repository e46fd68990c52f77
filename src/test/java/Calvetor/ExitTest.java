/*
 * Pressing UP and then FIRE in the start menu must set stopped and leave MicroEmulator with a
 * different current MIDlet.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitItemEndsTheMidlet() throws Exception {
		final Main main = start();
		keys(main, UP, FIRE);
		assertTrue(main.stopped);
		assertNotSame(main, MIDletBridge.getCurrentMIDlet());
	}
}
