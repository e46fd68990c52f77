/*
 * Checks that the game starts in the main menu, and that a font loaded through streams returning
 * at most 16 bytes a read matches the font the running game loaded.
 */
package Calvetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsIntoTheMainMenu() throws Exception {
		final Main main = Emulator.start();
		assertEquals(Main.GAME_STATE_MENU, main.state);
		assertEquals(0, main.menu.screenState);
	}

	@Test
	public void fontLoadsFromAStreamThatGivesItsBytesInParts() throws Exception {
		final Main main = Emulator.start();
		// the game's classes once more, in a loader whose resource streams give at most 16 bytes a read
		final ClassLoader loader = new URLClassLoader(new URL[] {Main.class.getProtectionDomain().getCodeSource().getLocation()},
				Main.class.getClassLoader()) {
			protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
				// Other classes come from the parent, but the game's own are defined here, so this
				// is their loader and resources asked for through them come to it.
				if (!name.startsWith("Calvetor.") && !name.startsWith("unnamed.")) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					final Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}

			public InputStream getResourceAsStream(final String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(final byte[] b, final int off, final int len) throws IOException {
						// Capping every read at 16 bytes means the font comes out the same only if
						// its loading keeps reading until each part is complete.
						return super.read(b, off, Math.min(len, 16));
					}
				};
			}
		};
		final Class<?> mainClass = loader.loadClass(Main.class.getName());
		final Class<?> fontClass = loader.loadClass("unnamed.FontRenderer");
		// A fresh Main from this loader is handed to the FontRenderer constructor, since both
		// types must come from the same loader.
		final Object font = fontClass.getConstructor(mainClass).newInstance(mainClass.newInstance());
		fontClass.getMethod("load", String.class).invoke(font, "/font1.fnt");
		assertEquals(main.mainFont.getGlyphWidth(0), fontClass.getMethod("getGlyphWidth", int.class).invoke(font, 0));
		assertArrayEquals(main.mainFont.getLine(6), (byte[]) fontClass.getMethod("getLine", int.class).invoke(font, 6));
	}
}
