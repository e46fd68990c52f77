package Calvetor;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host, as the start command does in its window. */
public final class Emulator {

	public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26, BACK = -1, OK = -4;

	public static Main start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device",
				System.getProperty("device"), "Calvetor.Main"});
		final Main main = (Main) MIDletBridge.getCurrentMIDlet();
		waitFor(main, 20000, new Condition() {
			public boolean holds() {
				return main.state == Main.GAME_STATE_MENU;
			}
		});
		return main;
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(final Main main, final long millis, final Condition condition) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; error log: " + Main.readErrorLog());
			}
			Thread.sleep(20);
		}
	}
}
