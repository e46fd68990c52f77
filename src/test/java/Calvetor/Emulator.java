package Calvetor;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the start command does in its window,
 * and drives it with the device descriptor's key codes.
 */
public final class Emulator {

	public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26, BACK = -1, OK = -4;

	private static Thread loop;

	/** Starts the MIDlet and waits for its menu and its frame loop. */
	public static Main start() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device",
				System.getProperty("device"), "Calvetor.Main"});
		final Main main = (Main) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> {
			for (final Thread thread : Thread.getAllStackTraces().keySet()) {
				for (final StackTraceElement frame : thread.getStackTrace()) {
					if (frame.getClassName().equals(Main.class.getName()) && frame.getMethodName().equals("run")) {
						loop = thread;
					}
				}
			}
			return main.state == Main.GAME_STATE_MENU && loop != null;
		});
		return main;
	}

	/** Starts the MIDlet and ends its frame loop, so that a test advances rounds with GameScene.tick alone. */
	public static Main startWithoutLoop() throws Exception {
		final Main main = start();
		main.stopped = true;
		loop.join();
		return main;
	}

	/** "new game" from the main menu, then the countdown's 33 ticks. */
	public static void newRound(final Main main) {
		keys(main, FIRE);
		ticks(main, 33);
	}

	/** A new round played until the hero has scored and then, with no bird left to land on, fallen out. */
	public static void gameOver(final Main main) {
		newRound(main);
		for (int i = 0; i < 100 && main.world.score == 0; i++) {
			main.world.tick();
		}
		main.world.sprites.removeAllElements();
		for (int i = 0; i < 500 && main.world.state != 5; i++) {
			main.world.tick();
		}
	}

	public static void keys(final Main main, final int... codes) {
		for (final int code : codes) {
			main.canvas.keyPressed(code);
			main.canvas.keyReleased(code);
		}
	}

	public static void ticks(final Main main, final int count) {
		for (int i = 0; i < count; i++) {
			main.world.tick();
		}
	}

	public static Object field(final Object owner, final String name) throws Exception {
		final Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(final Condition condition) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; error log: " + Main.readErrorLog());
			}
			Thread.sleep(20);
		}
	}
}
