/*
 * Runs the MIDlet: startApp loads the saved volume, builds the canvas, scene, menu, fonts and
 * music players, shows the canvas and waits up to three seconds in the start state. It then loads
 * the fonts, sound and images, enters the menu, starts the loop thread and plays the looping menu
 * music. The loop thread ticks the world only in GAME_STATE_MAIN, repaints and aims for one pass
 * every 75 ms until destroyApp sets stopped. Settings live in one record store through the shared
 * recordStore, writer and reader fields: openWriteStore or openReadStore, then the stream calls,
 * then closeStore with the matching flag. Errors go to the console and to a separate errorlog
 * store.
 */
package Calvetor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.FontRenderer;
import unnamed.GameCanvas;
import unnamed.GameScene;
import unnamed.ImageReader;
import unnamed.MenuScreen;
import unnamed.MusicPlayer;

public class Main extends MIDlet implements Runnable {

	/**
	 * Values held in state; run ticks the world only in GAME_STATE_MAIN, and in the other states
	 * it just repaints.
	 */
	public final static byte GAME_STATE_MAIN = 0;
	public final static byte GAME_STATE_MENU = 1;
	public final static byte GAME_STATE_LOADING = 3;
	public final static byte GAME_STATE_START = 2;

	public FontRenderer smallFont, countdownFont, mainFont;
	public GameScene world;
	public MenuScreen menu;
	public GameCanvas canvas;
	public Display display;
	public ImageReader imageReader;
	public MusicPlayer music, loseMusic, bonusMusic;
	public byte state;
	private static Random random = new Random();
	/**
	 * When set, the next pass of run polls every millisecond until the canvas is shown, then
	 * clears it.
	 */
	public boolean waitForShow = false;
	/**
	 * Set by destroyApp; run skips the repaint and leaves its loop once it sees it.
	 */
	public boolean stopped;

	/**
	 * Shared by openReadStore, openWriteStore and closeStore, so only one settings store is open
	 * at a time and each open needs the matching closeStore.
	 */
	public RecordStore recordStore = null;
	public ByteArrayOutputStream writeBuffer;
	public DataOutputStream writer;
	public ByteArrayInputStream readBuffer;
	public DataInputStream reader;
	private boolean started = false;

	public Main() {
	}

	public void startApp() {
		// The platform may call startApp again after a pause; the flag makes all set-up run once.
		if (started) {
			return;
		}
		started = true;
		// Runs before any MusicPlayer loads, so MusicPlayer.volume already holds the saved level
		// when each player sets its volume.
		loadSettings();
		state = GAME_STATE_START;

		imageReader = new ImageReader();
		canvas = new GameCanvas(this);
		world = new GameScene(this);
		menu = new MenuScreen(this);

		mainFont = new FontRenderer(this);
		smallFont = new FontRenderer(this);
		countdownFont = new FontRenderer(this);
		bonusMusic = new MusicPlayer();
		loseMusic = new MusicPlayer();
		music = new MusicPlayer();
		music.load("/menu");
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		canvas.repaint();
		// Waits at most 60 × 50 ms = 3 s, and stops early if state leaves GAME_STATE_START
		// meanwhile.
		for (int i = 0; state == GAME_STATE_START && i < 60; i++) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}

		loadResources();
		try {
			Thread.sleep(10L);
		} catch (InterruptedException e) {
		}

		// The menu is set up and state changed before the loop thread starts, so the first pass
		// already sees GAME_STATE_MENU.
		menu.enterState((byte) 0);
		state = GAME_STATE_MENU;
		new Thread(this).start();
		music.play(true);

	}

	public final void loadResources() {
		state = GAME_STATE_LOADING;
		canvas.repaint();
		// serviceRepaints blocks until the loading frame is painted, so it stays on screen while
		// the blocking loads below run.
		canvas.serviceRepaints();

		mainFont.load("/font1.fnt");
		smallFont.load("/font_cisla_small.fnt");
		countdownFont.load("/font_odpocet.fnt");
		loseMusic.load("/prohra");
		bonusMusic.load("/bonus");

		System.gc();
		canvas.loadImages();
	}

	public void run() {
		stopped = false;
		do {
			long pause = 0, now = 0;
			do {
				try {

					if (waitForShow) {
						while (!canvas.isShown()) {
							try {
								Thread.sleep(1);
							} catch (Exception pok) {
							}
						}
						waitForShow = false;
					}
					now = System.currentTimeMillis();
					// The world is not updated while the canvas reports loading, but repainting
					// goes on.
					if (!canvas.loading) {
						switch (state) {
							case GAME_STATE_MAIN: {
								world.tick();
								break;
							}
						}
					}
					// testuj jestli nema byt vypnuto vlakno
					if (!stopped) {
						canvas.repaint();
						try {
							Thread.sleep(1L);
						} catch (InterruptedException e) {
						}
						// The measured time covers the tick, the repaint request and the 1 ms
						// sleep.
						pause = System.currentTimeMillis() - now;
					}
				} catch (Exception er) {
					// An exception in one pass is logged and the loop carries on.
					logError(er.getClass() + " cought in main cycle");
				}
			} while (pause >= 75L && !stopped);
			// Target period is 75 ms: a 30 ms pass sleeps 45 ms, while a pass of 75 ms or more
			// runs the next one at once; the sleep is never under 1 ms.
			pause = Math.max(75L - pause, 1);

			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
			}
		} while (!stopped);
	}

	/**
	 * Volume 0 turns audio off and stops the menu music; any volume above 0 turns it back on and
	 * restarts the loop; then each player gets level volume × 20.
	 */
	public final void updateAudio() {
		if (MusicPlayer.volume == 0 && MusicPlayer.enabled) {
			MusicPlayer.enabled = false;
			music.stop();
		}
		if (MusicPlayer.volume > 0 && !MusicPlayer.enabled) {
			MusicPlayer.enabled = true;
			music.play(true);
		}
		music.setVolume(MusicPlayer.volume);
		loseMusic.setVolume(MusicPlayer.volume);
		bonusMusic.setVolume(MusicPlayer.volume);
	}

	public void pauseApp() {
	}

	public void destroyApp(final boolean unconditional) {
		// The loop thread ends after its current pass.
		stopped = true;
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}

	/**
	 * Stores the volume as one byte in jp_settings; any failure is ignored.
	 */
	public final void saveSettings() {
		try {
			openWriteStore("settings");
			writer.writeByte(MusicPlayer.volume);
			closeStore(true);
		} catch (RecordStoreException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * If the store or its record is missing, the exception is swallowed and MusicPlayer.volume
	 * keeps its current value.
	 */
	public final void loadSettings() {
		try {
			openReadStore("settings");
			MusicPlayer.volume = reader.readByte();
			closeStore(false);
		} catch (IOException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static void logError(final String log) {
		System.out.println(log);
		appendErrorLog(log);
	}

	public static void appendErrorLog(final String log) {
		RecordStore store = null;
		try {
			// Creates the store on first use; each message becomes one record encoded with
			// writeUTF.
			store = RecordStore.openRecordStore("errorlog", true);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(out);
			dos.writeUTF(log);
			dos.flush();
			final byte data[] = out.toByteArray();
			out.close();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			try {
				store.closeRecordStore();
			} catch (Exception ignored) {
			}
			return;
		}
	}

	/**
	 * Returns "Empty" when the errorlog store cannot be opened; otherwise the messages newest
	 * first, since each is prepended, each followed by " ||" and a newline.
	 */
	public static String readErrorLog() {
		String logstr = "Empty";
		try {
			final RecordStore store = RecordStore.openRecordStore("errorlog", false);
			logstr = "";
			final int count = store.getNumRecords();
			for (int i = 0; i < count; i++) {
				// Record IDs are taken as 1 to count.
				final byte[] data = store.getRecord(i + 1);
				final ByteArrayInputStream in = new ByteArrayInputStream(data);
				final DataInputStream din = new DataInputStream(in);
				logstr = din.readUTF() + " ||\n" + logstr;
				in.close();
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return logstr;
	}

	public final void openReadStore(final String name) throws Exception {
		// Names get the jp_ prefix, so "settings" opens jp_settings.
		final String rsname = "jp_" + name;
		try {
			// Exceptions here are ignored, including on the first call while recordStore is still
			// null.
			recordStore.closeRecordStore();
			recordStore.closeRecordStore();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		recordStore = RecordStore.openRecordStore(rsname, false);
		// Only record 1 is read; openWriteStore recreates the store, so the record written by
		// closeStore(true) gets ID 1.
		readBuffer = new ByteArrayInputStream(recordStore.getRecord(1));
		reader = new DataInputStream(readBuffer);
	}

	public final void openWriteStore(final String name) throws RecordStoreException {
		final String rsname = "jp_" + name;
		try {
			recordStore.closeRecordStore();
		} catch (Exception pok) {
		}
		try {
			// Deleting first leaves the new store empty, so the next addRecord yields ID 1.
			RecordStore.deleteRecordStore(rsname);
		} catch (RecordStoreNotFoundException e) {
		}
		try {
			recordStore = RecordStore.openRecordStore(rsname, true);
			writeBuffer = new ByteArrayOutputStream();
			writer = new DataOutputStream(writeBuffer);
		} catch (RecordStoreNotFoundException ignored) {
		}
	}

	/**
	 * write must match the last open: true flushes writer and adds its bytes as a record, false
	 * closes the reader.
	 */
	public final void closeStore(final boolean write) throws Exception {
		if (write) {
			writer.flush();
			final byte ubyte[] = writeBuffer.toByteArray();
			recordStore.addRecord(ubyte, 0, ubyte.length);
			writer.close();
			writeBuffer.close();
		} else {
			reader.close();
			readBuffer.close();
		}
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreNotOpenException ignored) {
		}
	}

	/**
	 * Returns a value in min..max inclusive; for randomInt(-4, 4) the span is 9, so the result is
	 * abs(n) % 9 - 4, from -4 to 4.
	 */
	public static int randomInt(final int min, final int max) {
		// A span of 0, when max is min - 1, returns min without dividing by zero.
		if (1 + max - min == 0) {
			return min;
		}
		return Math.abs(random.nextInt()) % (1 + max - min) + min;
	}

}
