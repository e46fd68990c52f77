/*
 * Checks rules on one shared round with the frame loop stopped: bird scores and the score step,
 * bounce multipliers, text encoding and wrapping, number grouping, circle overlap and randomInt.
 * Because the tests share main and world, each sets what it relies on.
 */
package Calvetor;

import static Calvetor.Emulator.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Bird;
import unnamed.FontRenderer;
import unnamed.GameScene;
import unnamed.Hero;

public class RulesTest {

	private static Main main;
	private static GameScene world;

	@BeforeClass
	public static void playing() throws Exception {
		main = startWithoutLoop();
		newRound(main);
		world = main.world;
	}

	/**
	 * Sets the score step, has a new bird of the given kind collected with m, and returns the
	 * score change, which must also be the first value of the newest glyphs entry.
	 */
	private int collect(final int kind, final int scoreStep, final int m) {
		world.scoreStep = scoreStep;
		final int before = world.score;
		new Bird(world, main.canvas, (byte) kind, 0, false).collect(m);
		final int amount = world.score - before;
		assertEquals(amount, ((int[]) world.glyphs.lastElement())[0]);
		return amount;
	}

	@Test
	public void collectingScoresPerKindAndMovesTheScoreStep() {
		// With step 20, kind 0 gives 20, kind 1 with m 2 gives 120, kind 2 takes 40, and kind 3
		// gives 100. The step moves to 21, 23 and 17, and stays at 1 when kind 2 meets step 1.
		assertEquals(20, collect(0, 20, 1));
		assertEquals(21, world.scoreStep);
		assertEquals(120, collect(1, 20, 2));
		assertEquals(23, world.scoreStep);
		assertEquals(-40, collect(2, 20, 1));
		assertEquals(17, world.scoreStep);
		assertEquals(-2, collect(2, 1, 1));
		assertEquals(1, world.scoreStep);
		assertEquals(100, collect(3, 20, 1));
		assertEquals(21, world.scoreStep);
	}

	@Test
	public void bouncesInARowRaiseTheMultiplierAtFourEightAndFourteen() {
		world.sprites.removeAllElements();
		world.effects.removeAllElements();
		final Hero hero = world.player;
		hero.mode = 1;
		// a grab on the first bird launches the hero; the bounces count from there
		bird(hero, true);
		hero.update();
		assertEquals(4, hero.mode);
		while (hero.mode != 1) {
			hero.update();
		}
		// Only the 4th, 8th and 14th bounces multiply, by 7, 9 and 12. The 18th is 7 again, so the
		// count restarts after the 14th. Four effects remain, with first values 0, 1, 2, 0.
		final int[] multipliers = {1, 1, 1, 7, 1, 1, 1, 9, 1, 1, 1, 1, 1, 12, 1, 1, 1, 7};
		for (int bounce = 0; bounce < multipliers.length; bounce++) {
			world.sprites.removeAllElements();
			bird(hero, false);
			final int scoreStep = world.scoreStep, score = world.score;
			hero.update();
			assertEquals("bounce " + (bounce + 1), multipliers[bounce] * scoreStep, world.score - score);
		}
		assertEquals(4, world.effects.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(i % 3, ((int[]) world.effects.elementAt(i))[0]);
		}
	}

	private void bird(final Hero hero, final boolean grounded) {
		final Bird bird = new Bird(world, main.canvas, (byte) 0, 0, grounded);
		bird.posX = hero.posX;
		// Puts the bird's centre at the hero's x, one bird radius below hero.posY minus
		// halfHeight.
		bird.posY = hero.posY - hero.halfHeight + bird.radius;
		world.sprites.addElement(bird);
	}

	@Test
	public void textIsEncodedAndWrapped() {
		final FontRenderer font = main.mainFont;
		// Capitals are lowered to their charset index, and both the space and '~', which the
		// charset lacks, become -1.
		assertArrayEquals(new byte[] {0, 1, -1, 25, -1}, font.encode("Ab z~"));
		final int width = font.getGlyphWidth(0);
		// At a limit of 7 glyph widths, "aaa bbb " stays on one line although its trailing space
		// makes 8 glyphs, and a -2 ends a line as a space would.
		final byte[][] wrapped = font.wrapText(font.encode("aaa bbb ccc"), 0, 7 * width);
		assertEquals(2, wrapped.length);
		assertArrayEquals(font.encode("aaa bbb "), wrapped[0]);
		assertArrayEquals(font.encode("ccc"), wrapped[1]);
		final byte[][] paragraphs = font.wrapText(new byte[] {0, -2, 1}, 0, 20 * width);
		assertArrayEquals(font.encode("a "), paragraphs[0]);
		assertArrayEquals(font.encode("b"), paragraphs[1]);
	}

	@Test
	public void numbersAreGroupedByThousands() {
		assertEquals("0", GameScene.formatNumber(0));
		assertEquals("999", GameScene.formatNumber(999));
		assertEquals("1.005", GameScene.formatNumber(1005));
		assertEquals("1.234.567", GameScene.formatNumber(1234567));
		assertEquals("-40", GameScene.formatNumber(-40));
	}

	@Test
	public void circlesOverlapOnlyWhenCloserThanTheirRadii() {
		// The centres are 10 apart, so radii 5 and 6 overlap, while 5 and 5 only touch and do not
		// count.
		assertTrue(GameScene.circlesOverlap(0, 0, 5, 6, 8, 6));
		assertFalse(GameScene.circlesOverlap(0, 0, 5, 6, 8, 5));
		assertFalse(GameScene.circlesOverlap(0, 0, 5, 30, 0, 5));
	}

	@Test
	public void randomIntStaysWithinBothEnds() {
		final boolean[] seen = new boolean[9];
		for (int i = 0; i < 2000; i++) {
			final int value = Main.randomInt(-4, 4);
			assertTrue(value >= -4 && value <= 4);
			seen[value + 4] = true;
		}
		assertTrue(seen[0] && seen[8]);
		assertEquals(5, Main.randomInt(5, 4));
	}
}
