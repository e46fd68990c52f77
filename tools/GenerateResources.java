/*
 * Builds each resource in memory with DataOutputStream, so every number is big-endian, and writes
 * it under OUT. The steps are: the image map and packed image records, a one-colour splash PNG,
 * three bitmap fonts whose atlases are drawn with AWT and stored as PNGs, and three MIDI tunes.
 * The image records and the splash share ihdr, idat and crc, so a change to those changes both.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Writes the resources the game loads into src/main/resources: blank placeholder art (the art is
 * missing), bitmap fonts with their text lines drawn from a monospaced font, and short MIDI tunes.
 * Run from the project's root: java tools/GenerateResources.java
 */
public class GenerateResources {

	static final File OUT = new File("src/main/resources");

	/** index, width, height, colour; in file order, and the first is also the start screen's picture. */
	static final int[][] IMAGES = {
		{0, 120, 90, 0xff9900},
		{3, 110, 20, 0xffffff}, {4, 110, 20, 0xffee99}, {5, 110, 20, 0xffcc66}, {6, 110, 20, 0xffaa33},
		{7, 110, 20, 0xff9999}, {8, 110, 20, 0xffccff}, {9, 110, 20, 0xcccccc},
		{10, 20, 16, 0x3366ff}, {11, 20, 16, 0x5588ff}, {12, 20, 16, 0x77aaff}, {13, 20, 16, 0x99ccff},
		{14, 20, 16, 0xbbddff}, {15, 20, 16, 0xddeeff},
		{20, 24, 16, 0x33cc33}, {21, 24, 16, 0x55dd55}, {22, 24, 16, 0x77ee77}, {23, 24, 16, 0x99ff99},
		{24, 24, 16, 0xccffcc},
		{30, 20, 16, 0x555555}, {31, 20, 16, 0x666666}, {32, 20, 16, 0x777777},
		{40, 24, 18, 0xffcc00}, {41, 24, 18, 0xffbb00}, {42, 24, 18, 0xffaa00}, {43, 24, 18, 0xffdd44},
		{44, 24, 18, 0xffee77}, {45, 24, 18, 0xffffaa}, {46, 24, 18, 0xffffdd},
		{50, 176, 110, 0x336699},
		{60, 100, 24, 0x66ff66}, {61, 100, 24, 0xffff66}, {62, 100, 24, 0xff66ff},
		{66, 12, 12, 0xffffff}, {67, 12, 12, 0xcccccc}, {68, 3, 8, 0xffffff}, {69, 3, 8, 0xdddddd},
		{100, 24, 24, 0xff6600}, {101, 24, 24, 0xff7711}, {102, 24, 24, 0xff8822}, {103, 24, 24, 0xff9933},
		{104, 24, 24, 0xffaa44}, {105, 24, 24, 0xffbb55}, {106, 24, 24, 0xffcc66},
		{150, 6, 12, 0x000000},
		{160, 60, 20, 0x999999}, {162, 30, 10, 0xaaaaaa}, {163, 20, 8, 0xbbbbbb},
		{164, 12, 14, 0x888888}, {165, 12, 14, 0x777777}, {166, 12, 14, 0x666666},
		{200, 40, 40, 0xffffff}, {201, 40, 40, 0xdddddd}, {202, 40, 40, 0xbbbbbb}, {203, 40, 40, 0xdddddd},
		{204, 40, 40, -1},
	};

	/**
	 * These are 56 characters, and a glyph's code in the game is its index here, so 'a' is 0. The
	 * order therefore fixes both the atlas cells and the encoded lines.
	 */
	static final String MAIN_CHARSET = "abcdefghijklmnopqrstuvwxyz0123456789.,:;!?-+()/'\"*#@_=%&";

	/** font1's text lines 0-10; in line 6 a new line ends a paragraph. */
	static final String[] LINES = {
		"menu",
		"pauza",
		"Konec hry! Tvoje skore:",
		"odeslat",
		"znovu",
		"dale",
		"Skakej po ptacich co nejvys. Sipkami vlevo a vpravo se posouvas do stran.\n"
				+ "Modry ptak pridava body, zeleny trojnasobek, zluty zleva letici patinasobek. Sedy ptak body bere.\n"
				+ "Ctvrty, osmy a ctrnacty odraz v rade bez chyceni body nasobi. Vitr te posouva.\n"
				+ "Kdo spadne dolu, prohral. Levou klavesou otevres menu, pravou hru zastavis.",
		"cekej prosim...",
		"spojeni selhalo",
		"zadne skore",
		"zpet",
	};

	public static void main(String[] args) throws IOException {
		OUT.mkdirs();
		writeImages();
		write("splash.png", png(176, 55, new byte[] {(byte) 0xff, (byte) 0x99, 0x00}));
		write("font1.fnt", font(MAIN_CHARSET, 7, 12, 11, new int[] {0xffffff}, LINES));
		write("font_cisla_small.fnt", font("0123456789.-", 6, 9, 9, new int[] {0xffffff, 0x66ff66, 0xff6666}, new String[0]));
		write("font_odpocet.fnt", font("0123456789", 20, 28, 28, new int[] {0xffff66}, new String[0]));
		write("menu.mid", midi(new int[] {60, 64, 67, 72, 67, 64}));
		write("prohra.mid", midi(new int[] {67, 64, 60, 55}));
		write("bonus.mid", midi(new int[] {72, 76, 79, 84}));
	}

	static void write(String name, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(OUT, name));
		out.write(data);
		out.close();
	}

	/** images_small.map: the count, then each image's index; images_small.img: each in ImageReader's compact form. */
	static void writeImages() throws IOException {
		ByteArrayOutputStream map = new ByteArrayOutputStream();
		ByteArrayOutputStream img = new ByteArrayOutputStream();
		// The count and each index are written as one byte, keeping only the low 8 bits, so both
		// must stay at 255 or below.
		map.write(IMAGES.length);
		for (int[] image : IMAGES) {
			map.write(image[0]);
			// A negative colour marks a transparent image: its palette becomes black and the flag
			// byte below is 1. Only index 204 uses it.
			int colour = Math.max(0, image[3]);
			byte[] palette = {(byte) (colour >> 16), (byte) (colour >> 8), (byte) colour};
			boolean transparent = image[3] < 0;
			byte[] ihdr = ihdr(image[1], image[2]);
			byte[] idat = idat(image[1], image[2]);
			DataOutputStream out = new DataOutputStream(img);
			// Each record holds the IDAT length, a 1, the transparency flag, width, height, bit
			// depth 8, and the CRC of IHDR without its bytes. Then come the palette and its CRC,
			// and IDAT and its CRC. So the width, height and depth written here must be the ones
			// ihdr was given.
			out.writeShort(idat.length);
			out.writeByte(1);
			out.writeByte(transparent ? 1 : 0);
			out.writeShort(image[1]);
			out.writeShort(image[2]);
			out.writeByte(8);
			out.writeInt(crc("IHDR", ihdr));
			out.write(palette);
			out.writeInt(crc("PLTE", palette));
			out.write(idat);
			out.writeInt(crc("IDAT", idat));
		}
		write("images_small.map", map.toByteArray());
		write("images_small.img", img.toByteArray());
	}

	static byte[] ihdr(int width, int height) {
		// Width and height are 4-byte big-endian with only the low two bytes set, followed by bit
		// depth 8, colour type 3 (palette), and compression, filter and interlace methods 0.
		return new byte[] {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 3, 0, 0, 0};
	}

	/** Rows of palette index 0, each behind filter byte 0, deflated. */
	static byte[] idat(int width, int height) {
		Deflater deflater = new Deflater();
		// Each row is a filter byte plus one index byte per pixel, all zero. For example, 176 ×
		// 110 gives 177 × 110 = 19470 input bytes.
		deflater.setInput(new byte[(width + 1) * height]);
		deflater.finish();
		byte[] buffer = new byte[65536];
		// Only the length that the single deflate call reports is copied out of the buffer.
		int length = deflater.deflate(buffer);
		byte[] data = new byte[length];
		System.arraycopy(buffer, 0, data, 0, length);
		return data;
	}

	static int crc(String type, byte[] data) {
		CRC32 crc = new CRC32();
		// As in PNG, the CRC covers the chunk type and then its data. The cast keeps all 32 bits
		// in an int.
		crc.update(type.getBytes());
		crc.update(data);
		return (int) crc.getValue();
	}

	/** A whole one-colour indexed PNG. */
	static byte[] png(int width, int height, byte[] palette) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The fixed 8-byte PNG signature, then IHDR, PLTE, IDAT and IEND in the order PNG
		// requires.
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ihdr(width, height));
		chunk(out, "PLTE", palette);
		chunk(out, "IDAT", idat(width, height));
		chunk(out, "IEND", new byte[0]);
		return bytes.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		out.writeInt(data.length);
		out.write(type.getBytes());
		out.write(data);
		out.writeInt(crc(type, data));
	}

	/** FontRenderer.load's format: charset, kerning flags, the fonts' atlases and cell sizes, then the lines. */
	static byte[] font(String charset, int width, int height, int size, int[] colours, String[] lines) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The charset is written behind a one-byte length, followed by one zero kerning byte per
		// character.
		out.writeByte(charset.length());
		out.writeBytes(charset);
		out.write(new byte[charset.length()]);
		out.writeByte(colours.length);
		int perRow = 16;
		for (int colour : colours) {
			// The atlas has 16 cells a row and enough rows for the charset. For example, 56
			// characters in 7 × 12 cells give 4 rows and a 112 × 48 atlas.
			BufferedImage atlas = new BufferedImage(width * perRow, height * ((charset.length() + perRow - 1) / perRow), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = atlas.createGraphics();
			// With antialiasing off, each glyph is drawn in the single colour only.
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, size));
			g.setColor(new Color(colour));
			// the charset's ink, centred in the cell's height
			Rectangle2D ink = g.getFont().createGlyphVector(g.getFontRenderContext(), charset).getVisualBounds();
			// getY is negative above the baseline. For example, a 12-pixel cell with ink 9 high
			// starting 8 above the baseline gives round(1.5 + 8) = 10.
			int baseline = (int) Math.round((height - ink.getHeight()) / 2 - ink.getY());
			for (int i = 0; i < charset.length(); i++) {
				int x = i % perRow * width, y = i / perRow * height;
				// The clip keeps a wide glyph out of its neighbours' cells, and each glyph is
				// centred by its own advance width.
				g.setClip(x, y, width, height);
				g.drawString(charset.substring(i, i + 1), x + (width - g.getFontMetrics().charWidth(charset.charAt(i))) / 2,
						y + baseline);
			}
			g.dispose();
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			ImageIO.write(atlas, "png", image);
			// The PNG's length is written as a short, so an atlas must stay under 65536 bytes.
			// Cell width, cell height and cells per row follow.
			out.writeShort(image.size());
			image.writeTo(out);
			out.writeByte(width);
			out.writeByte(height);
			out.writeByte(perRow);
		}
		out.writeByte(lines.length);
		for (String line : lines) {
			// Text is lowered because the charset has no capitals. The length counts newlines too,
			// since each becomes one code.
			String text = line.toLowerCase();
			out.writeShort(text.length());
			for (int i = 0; i < text.length(); i++) {
				// A character outside the charset gets indexOf -1 and is stored as 0, the same as
				// a space.
				char c = text.charAt(i);
				// stored plus one: a space is 0 (-1 in the game), a paragraph end 255 (-2)
				out.writeByte(c == '\n' ? 255 : c == ' ' ? 0 : charset.indexOf(c) + 1);
			}
		}
		return bytes.toByteArray();
	}

	/** A format 0 MIDI file playing the notes in turn. */
	static byte[] midi(int[] notes) throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int note : notes) {
			// Each note is a delta of 0 and a note-on on channel 0 at velocity 100, then a delta
			// of 48 ticks and a note-off. 48 fits in one variable-length byte.
			track.write(new byte[] {0, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0});
		}
		// This is the end-of-track meta event, type 47, which MidiAudioPlayer.meta acts on.
		track.write(new byte[] {0, (byte) 0xff, 0x2f, 0});
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("MThd");
		out.writeInt(6);
		// Format 0, one track, 96 ticks per quarter note, so each note lasts half a quarter.
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		// The track length is 8 bytes per note plus 4, for example 52 for the six-note menu tune.
		out.writeInt(track.size());
		track.writeTo(out);
		return bytes.toByteArray();
	}
}
