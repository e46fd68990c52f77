/*
 * Wraps an MMAPI player for one MIDI resource. load must come first; if any step fails, loaded
 * stays false and play, setVolume and stop do nothing. The static volume and enabled flag are
 * shared by every instance, and volume is applied as a 0 to 100 level of volume × 20.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {

	private boolean loaded = false;
	/**
	 * enabled gates play for every player; volume 2 gives level 40.
	 */
	public static boolean enabled = true;
	public static int volume = 2;
	public Player player = null;
	public VolumeControl volumeControl = null;

	public final void load(final String name) {
		// Closes the previous player so each instance holds only one.
		if (player != null) {
			player.close();
			player = null;
		}
		InputStream stream = null;
		try {
			final String filename = name + ".mid";
			stream = this.getClass().getResourceAsStream(filename);
			player = Manager.createPlayer(stream, "audio/midi");
			// Any failure from here on is caught below and leaves loaded false.
			player.prefetch();
			final Control[] c = player.getControls();
			for (int j = 0; j < c.length; j++) {
				if (c[j] instanceof VolumeControl) {
					volumeControl = (VolumeControl) c[j];
				}
			}
			volumeControl.setLevel(20 * volume);
			loaded = true;
			stream.close();
		} catch (Exception e) {
			loaded = false;
			try {
				stream.close();
			} catch (Exception ignored) {
			}
		}
	}

	public final void play(final boolean repeat) {
		try {
			// Does nothing if already playing or audio is disabled.
			if (loaded && player != null && player.getState() != Player.STARTED
					&& enabled) {
				player.prefetch();
				// A loop count of -1 repeats forever; 1 plays once.
				player.setLoopCount(repeat ? -1 : 1);
				player.start();
			}
		} catch (Exception ignored) {
		}
	}

	public final void setVolume(final int i) {
		if (!loaded) {
			return;
		}
		try {
			volumeControl.setLevel(i * 20);
		} catch (Exception ignored) {
		}
	}

	public final void stop() {
		try {
			if (loaded && player != null && player.getState() == Player.STARTED) {
				player.stop();
			}
		} catch (Exception ignored) {
		}
	}
}
