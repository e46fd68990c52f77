/*
 * Opens the fourth menu entry and checks its wrapped lines against the screen width, that
 * scrolling stays between 0 and lines minus visible lines, and that OK returns to state 0.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

	@Test
	public void helpWrapsToTheScreenAndScrollsWithinItsLines() throws Exception {
		final Main main = start();
		keys(main, DOWN, DOWN, DOWN, FIRE);
		assertEquals(12, main.menu.screenState);
		final byte[][] lines = (byte[][]) field(main.menu, "lines");
		final int visible = (Integer) field(main.menu, "visibleLines");
		assertTrue(lines.length > visible);
		for (final byte[] line : lines) {
			// a line may end in the space that closed its last word
			final int length = line[line.length - 1] == -1 ? line.length - 1 : line.length;
			// Every glyph is counted as wide as glyph 0, and the line must fit within 176 minus 10
			// pixels.
			assertTrue(length * main.mainFont.getGlyphWidth(0) <= 176 - 10);
		}

		keys(main, UP);
		assertEquals(0, field(main.menu, "scrollOffset"));
		// One DOWN per line is more than the scroll range needs, so the offset must stop at its
		// maximum.
		for (int i = 0; i < lines.length; i++) {
			keys(main, DOWN);
		}
		assertEquals(lines.length - visible, field(main.menu, "scrollOffset"));
		keys(main, UP);
		assertEquals(lines.length - visible - 1, field(main.menu, "scrollOffset"));

		keys(main, OK);
		assertEquals(0, main.menu.screenState);
	}
}
