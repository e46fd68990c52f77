/*
 * Draws text from bitmap fonts loaded out of one resource: a charset with per-glyph kerning flags,
 * one atlas image per font with cell width, height and columns, and a table of prebuilt lines.
 * Text is encoded into glyph indices, its position in charset with -1 for a space, and each glyph
 * is drawn by clipping to one cell and offsetting the whole atlas. wrapText splits encoded text
 * into lines by cell count. load must succeed before any draw or measure call, since all the
 * tables come from it.
 */
package unnamed;

import Calvetor.Main;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {

	private Main app;
	public Image[] glyphs; //nazvy grafik do atlasu
	private byte[][] glyphMetrics; //sirka znaku, vyska znaku, pocet znaku na radek obrazku
	/**
	 * Prebuilt texts as glyph indices, with -1 for a space and -2 for a paragraph break.
	 */
	private byte[][] lines;
	private String charset;
	/**
	 * Indexed by glyph; true means the glyph before it does not advance, so both share one cell.
	 */
	private boolean[] kerning;
	public static String credits = "Autor=Pixelsmith; http://author.example; DemoStudio";

	public FontRenderer(final Main app) {
		this.app = app;
	}

	public final void drawText(final Graphics g, final String s, final int font, final int x, final int y,
			final boolean centeredX, final boolean centeredY) {
		drawGlyphs(g, encode(s), font, x, y, centeredX, centeredY);
	}

	public final void drawLine(final Graphics g, final int line, final int font, final int x, final int y,
			final boolean centeredX, final boolean centeredY) {
		drawGlyphs(g, lines[line], font, x, y, centeredX, centeredY);
	}

	public final void drawGlyphs(final Graphics g, final byte[] text, final int font, final int x, final int y,
			final boolean centeredX, final boolean centeredY) {
		int drawX = x;
		int drawY = y;

		final int cX = g.getClipX();
		final int cY = g.getClipY();
		final int cW = g.getClipWidth();
		final int cH = g.getClipHeight();
		if (centeredY) {
			drawY -= getGlyphHeight(font) / 2;
		}
		if (centeredX) {
			drawX -= measureGlyphs(font, text) / 2;
		}
		for (int i = 0, l = text.length; i < l; i++) {
			if (text[i] != -1) {
				// Clipping to one cell and shifting the atlas puts just one glyph there: with 8×10
				// cells and 16 columns, glyph 35 is column 3, row 2, so the atlas is drawn at
				// (drawX - 24, drawY - 20).
				g.setClip(drawX, drawY, glyphMetrics[font][0], glyphMetrics[font][1]);
				g.drawImage(glyphs[font], drawX - text[i] % glyphMetrics[font][2] * glyphMetrics[font][0], //doprava od 0 na font - které písmeno
						drawY - text[i] / glyphMetrics[font][2] * glyphMetrics[font][1], //dolu od 0 na font - které písmeno
						Graphics.LEFT | Graphics.TOP);
				//za poslednim znakem a pred znakem s kerningem se neposouva
				if (i >= l - 1 || text[i + 1] != -1 && kerning[text[i + 1]]) {
					continue;
				}
			}
			// Spaces always advance one cell.
			drawX += glyphMetrics[font][0];
		}
		// Restores the caller's clip replaced by the per-glyph clips.
		g.setClip(cX, cY, cW, cH);
	}

	public final int getGlyphHeight(final int font) {
		return glyphMetrics[font][1];
	}

	public final int getGlyphWidth(final int font) {
		return glyphMetrics[font][0];
	}

	/**
	 * Counts every character as one cell, ignoring kerning and the text's encoding.
	 */
	public final int getTextWidth(final int font, final String text) {
		return text.length() * glyphMetrics[font][0];
	}

	public final int getLineWidth(final int font, final int line) {
		return measureGlyphs(font, lines[line]);
	}

	/**
	 * Matches drawGlyphs: each space and each non-kerned glyph adds one cell, so a, kerned accent,
	 * b with 8-pixel cells measures 16.
	 */
	private int measureGlyphs(final int font, final byte[] chars) {
		int retVal = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == -1 || !kerning[chars[i]]) {
				retVal += glyphMetrics[font][0];
			}
		}
		return retVal;
	}

	public final byte[] encode(String text) {
		byte[] retVal;
		text = text.toLowerCase();
		retVal = new byte[text.length()];
		for (int i = 0; i < retVal.length; i++) {
			final char c = text.charAt(i);
			if (c == ' ') {
				retVal[i] = -1;
			} else {
				// indexOf gives -1 for a character absent from charset, the space code, so it
				// draws blank.
				retVal[i] = (byte) charset.indexOf(c);
			}
		}
		return retVal;
	}

	/**
	 * Layout read: charset size, that many chars, that many kerning flags, font count, then per
	 * font a short image length, image bytes, width, height and columns, then a line count and
	 * each line as a short length plus its bytes.
	 */
	public final void load(final String filename) {
		DataInputStream stream;
		try {
			stream = new DataInputStream(app.getClass().getResourceAsStream(filename));
			charset = "";
			byte n = stream.readByte();
			for (int i = 0; i < n; i++) {
				charset += (char) stream.readByte();
			}
			kerning = new boolean[n];
			for (int i = 0; i < n; i++) {
				kerning[i] = stream.readBoolean();
			}
			n = stream.readByte();
			glyphs = new Image[n];
			glyphMetrics = new byte[n][3];
			for (int i = 0; i < n; i++) {
				short imageLength = stream.readShort();//16 bitů takže short
				final byte[] bytes = new byte[imageLength]; //vytvoř pole o oné velikosti
				stream.readFully(bytes);
				glyphs[i] = Image.createImage(bytes, 0, bytes.length);//vezme obrazek
				glyphMetrics[i][0] = stream.readByte(); //sirka
				glyphMetrics[i][1] = stream.readByte(); //vyska
				glyphMetrics[i][2] = stream.readByte();
			}
			// Masked so the count reads as 0 to 255.
			final int lineCount = stream.readByte() & 0xFF;
			lines = new byte[lineCount][];
			for (int i = 0; i < lineCount; i++) {
				final short lineLength = stream.readShort();
				lines[i] = new byte[lineLength];
				for (int j = 0; j < lineLength; j++) {
					// Stored values are one higher: 0 becomes -1, a space, and 0xFF becomes -2,
					// the paragraph break wrapText handles.
					lines[i][j] = (byte) (stream.readByte() - 1);
				}
			}
			stream.close();
		} catch (Exception e) {
			// On failure the fields keep whatever was read so far.
			Main.logError("Text: " + e.getClass());
		}
	}

	public final byte[] getLine(final int index) {
		return lines[index];
	}

	private static void addLine(final Vector lines, final byte[] line, final int length) {
		final byte[] t = new byte[length];
		System.arraycopy(line, 0, t, 0, length);
		lines.addElement(t);
	}

	/**
	 * Widths are cell counts times the cell width, ignoring kerning; with 8-pixel cells and
	 * maxWidth 40, "ab cd ef" gives "ab cd " (the check for cd is (3 + 2) × 8 = 40) and then "ef",
	 * since (6 + 2) × 8 = 64.
	 */
	public final byte[][] wrapText(final byte[] text, final int font, final int maxWidth) {
		final Vector lines = new Vector();
		final byte[] t = new byte[200];
		final byte[] word = new byte[200];
		int line = 0;
		int wordLength = 0;
		for (int i = 0; i < text.length; i++) {
			if (text[i] == -1 || text[i] == -2) { //pokud konec slova nebo konec odstavce
				// A fitting word goes on the line with a trailing space; otherwise the line is
				// emitted and the word starts the next.
				if ((line + wordLength) * getGlyphWidth(font) <= maxWidth) { //pokud se slovo vejde na radek
					word[wordLength++] = -1;
					for (int j = 0; j < wordLength; j++) {
						t[line++] = word[j];
					}
					wordLength = 0;
				} else {
					addLine(lines, t, line);
					line = 0;
					word[wordLength++] = -1;
					for (int j = 0; j < wordLength; j++) {
						t[line++] = word[j];
					}
					wordLength = 0;
				}
				if (text[i] == -2) {
					addLine(lines, t, line);
					line = 0;
				}
				continue;
			}
			// A word wider than maxWidth is cut: any pending line and the piece so far become
			// lines, and the word restarts with this glyph.
			if (wordLength * getGlyphWidth(font) > maxWidth) {
				if (line > 0) {
					addLine(lines, t, line);
				}
				addLine(lines, word, wordLength);
				line = 0;
				wordLength = 1;
				word[0] = text[i];
			} else {
				word[wordLength++] = text[i];
			}
		}

		// The last word joins the last line if it fits, otherwise it gets a line of its own.
		if ((line + wordLength) * getGlyphWidth(font) <= maxWidth) {
			for (int k = 0; k < wordLength; k++) {
				t[line++] = word[k];
			}
			addLine(lines, t, line);
		} else {
			addLine(lines, t, line);
			addLine(lines, word, wordLength);
		}
		final byte[][] retVal = new byte[lines.size()][];
		lines.copyInto(retVal);
		return retVal;
	}

}
