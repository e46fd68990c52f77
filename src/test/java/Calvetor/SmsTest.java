package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unnamed.MenuScreen;

public class SmsTest {

	@Test
	public void okSendsOneMessageToTheTypedNumberAndCancelSendsNone() throws Exception {
		final Main main = start();
		final MenuScreen menu = main.menu;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			keys(main, DOWN, DOWN, DOWN, DOWN, FIRE);
			waitFor(() -> main.display.getCurrent() == menu.friendNumberBox);
			menu.friendNumberBox.setString("777123456");
			menu.commandAction(menu.friendOkCommand, menu.friendNumberBox);
			waitFor(() -> out.toString().contains("SMS"));

			keys(main, FIRE);
			waitFor(() -> main.display.getCurrent() == menu.friendNumberBox);
			menu.friendNumberBox.setString("777000000");
			menu.commandAction(menu.cancelCommand, menu.friendNumberBox);
			waitFor(() -> main.display.getCurrent() == main.canvas);
			// Leaves time for any send begun after the cancel to print before output is restored.
			Thread.sleep(500);
		} finally {
			System.setOut(console);
		}
		final StringBuilder sent = new StringBuilder();
		// Other output, such as the MIDI player's lines, is skipped.
		for (final String line : out.toString().split("\n")) {
			sent.append(line.startsWith("SMS to") ? line + "\n" : "");
		}
		assertEquals("SMS to 777123456: " + MenuScreen.smsText + "\n", sent.toString());
	}
}
