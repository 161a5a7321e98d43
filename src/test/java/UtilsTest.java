/*
 * Exercises Utils inside a running MIDlet, so resources, fonts, images and record stores all come
 * from MicroEmulator. The checks cover reading text tables and binary arrays from resources,
 * anchor arithmetic and clipped text drawing, the two line breakers and the scroll bar of
 * renderParsedText, colour blending, font ids, fixed-point maths, record stores, random numbers
 * and digit padding. Each test reads back what a helper returns, the statics it sets or the pixels
 * it drew into an off-screen image.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The helpers in Utils, run inside the started MIDlet. */
public class UtilsTest
{
	/**
	 * loadText takes M._instance, so the MIDlet is started once before any test runs.
	 */
	@BeforeClass
	public static void start()
	{
		GameStarter.startMidlet();
	}

	@Test
	public void loadTextReadsTheTable() throws Exception
	{
		String[] texts = Utils.loadText(M._instance, "/texts.dat");
		// loadText also records the count of strings it read in Utils.numtexts.
		assertArrayEquals(new String[] { "Break", "Пуск" }, texts);
		assertEquals(2, Utils.numtexts);
	}

	@Test
	public void dataStreamReadsArrays() throws Exception
	{
		// setFileStream keeps its stream in Utils._dis and opens a new one on each call, while
		// getFile reads from the first byte again.
		DataInputStream dis = Utils.setFileStream("/arrays.dat");
		assertSame(dis, Utils._dis);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Utils.readByteArray(dis, 3));
		// The file is read in order: three bytes, two shorts, two booleans, then two shifted
		// bytes.
		assertArrayEquals(new short[] { 258, -2 }, Utils.readShortArray(dis, 2));
		boolean[] flags = Utils.readBoolArray(dis, 2);
		assertTrue(flags[0] && !flags[1]);
		// 200 << 2 = 800; 255 << 8 = 65280 wraps to -256
		assertArrayEquals(new short[] { 800 }, Utils.readShiftedArray(dis, 1, 2));
		assertArrayEquals(new short[] { -256 }, Utils.readShiftedArray(dis, 1, 8));
		assertEquals(1, Utils.getFile("/arrays.dat").readByte());
		assertNotSame(dis, Utils.setFileStream("/arrays.dat"));
		// a stream that hands over its bytes in two reads still fills the array
		DataInputStream split = new DataInputStream(new SequenceInputStream(
				new ByteArrayInputStream(new byte[] { 1 }), new ByteArrayInputStream(new byte[] { 2, 3 })));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Utils.readByteArray(split, 3));
	}

	@Test
	public void anchorsAndClip()
	{
		// HCENTER wins over RIGHT, and half of 41 gives -20; RIGHT alone moves by the full width
		// and LEFT by nothing.
		assertEquals(-20, Utils.getAnchorX(41, Graphics.HCENTER | Graphics.RIGHT));
		assertEquals(-41, Utils.getAnchorX(41, Graphics.RIGHT | Graphics.TOP));
		assertEquals(0, Utils.getAnchorX(41, Graphics.LEFT));
		// The vertical anchors follow the same rule: VCENTER over BOTTOM gives -5 for a height of
		// 11.
		assertEquals(-5, Utils.getAnchorY(11, Graphics.VCENTER | Graphics.BOTTOM));
		assertEquals(-11, Utils.getAnchorY(11, Graphics.BOTTOM));
		assertEquals(0, Utils.getAnchorY(11, Graphics.TOP));

		Image img = Image.createImage(100, 40);
		Graphics g = img.getGraphics();
		// The rectangle is two corners, (10, 5) and (90, 35), so the clip left on g is 80 wide and
		// 30 high, and the colour stays set.
		Utils.renderTextS(g, "WWW", 50, 20, Graphics.HCENTER | Graphics.VCENTER, Utils.rc_new_rect(10, 5, 90, 35),
				Font.getDefaultFont(), 0xFF0000, 0);
		assertEquals(10, g.getClipX());
		assertEquals(5, g.getClipY());
		assertEquals(80, g.getClipWidth());
		assertEquals(30, g.getClipHeight());
		assertEquals(0xFF0000, g.getColor());
		int[] row = new int[100];
		boolean red = false;
		for (int y = 0; y < 40 && !red; y++)
		{
			img.getRGB(row, 0, 100, 0, y, 100, 1);
			for (int x = 0; x < 100; x++)
				red |= (row[x] & 0xFFFFFF) == 0xFF0000 && x > 30 && x < 70;
		}
		// Some red pixel between x 30 and 70 shows that the text was centred on x 50.
		assertTrue("centred text is drawn", red);
	}

	@Test
	public void parseTextBreaksLines()
	{
		Font f = Font.getDefaultFont();
		int w = f.charWidth('a');
		int[] box = Utils.rc_new_rect(0, 0, w * 5, f.getHeight() * 2);
		// "aaa aaa" breaks at the space, "aaaaaaaa" is cut, "\n" ends a line
		short[] p = Utils.parseText("aaa aaa\naaaaaaaa", f, box);
		// Lines are (start, end) string indices: the space at 3 and the newline at 7 are dropped,
		// eight a's from 8 are cut after five at 13, and the rest runs to 16.
		assertEquals(4, p[Utils.PTD_LINE_COUNT]);
		int[][] lines = { { 0, 3 }, { 4, 7 }, { 8, 8 + 5 }, { 13, 16 } };
		for (int i = 0; i < 4; i++)
		{
			assertEquals(lines[i][0], p[Utils.PTD_BASE_INDEX + i * 3]);
			assertEquals(lines[i][1], p[Utils.PTD_BASE_INDEX + i * 3 + 1]);
		}
		assertEquals(f.stringWidth("aaa"), p[Utils.PTD_BASE_INDEX + 2]);
		assertEquals(w * 5, p[Utils.PTD_LINE_MAX_WIDTH]);
		// The scroll range is the text height less the box height: four lines of fh less 2 fh
		// leaves 2 fh.
		assertEquals(f.getHeight() * 2, p[Utils.PTD_Y_OFFSET_MAX]);
		assertEquals(0, Utils.parseText("", f, box)[Utils.PTD_LINE_COUNT]);
		// A closing newline opens no empty last line, and empty text has no lines.
		assertEquals(1, Utils.parseText("aa\n", f, box)[Utils.PTD_LINE_COUNT]);
		// a mark keeps its place at the end of the line, and nothing after it is lost
		short[] q = Utils.parseText("aa-aaaa", f, box);
		assertEquals(3, q[Utils.PTD_BASE_INDEX + 1]);
		assertEquals(3, q[Utils.PTD_BASE_INDEX + 3]);
		// more than 25 lines grow the result
		StringBuffer many = new StringBuffer();
		for (int i = 0; i < 30; i++)
			many.append("a\n");
		short[] m = Utils.parseText(many.toString(), f, box);
		assertEquals(30, m[Utils.PTD_LINE_COUNT]);
		assertEquals(29 * 2, m[Utils.PTD_BASE_INDEX + 29 * 3]);
	}

	@Test
	public void renderParsedTextDrawsTheScrollBar()
	{
		Font f = Font.getDefaultFont();
		int fh = f.getHeight();
		int[] box = Utils.rc_new_rect(0, 0, 60, 80);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 20; i++)
			text.append("line\n");
		short[] p = Utils.parseText(text.toString(), f, box);
		// Twenty lines in a box 80 high give a scroll range of 20 fh less 80.
		assertEquals(20 * fh - 80, p[Utils.PTD_Y_OFFSET_MAX]);
		Image img = Image.createImage(100, 100);
		Graphics g = img.getGraphics();
		Utils.renderParsedText(g, 0, 0, text.toString(), p, 0xFFFFFF, Graphics.LEFT);
		int[] px = new int[1];
		// the thumb starts at the top of the track (offset 0) on the bar right of the box
		img.getRGB(px, 0, 1, 63, 10 + 2 + 1, 1, 1);
		assertEquals(Pal.clScroll, px[0] & 0xFFFFFF);
		// The track is 56 high (80 less 10 at each end and 4 more) and the thumb bh * bh / (20 fh)
		// long, so one pixel past the thumb the track colour shows.
		int bh = 80 - 10 * 2 - 4;
		img.getRGB(px, 0, 1, 63, 12 + bh * bh / (fh * 20) + 1, 1, 1);
		assertEquals(Pal.clScrollBar, px[0] & 0xFFFFFF);
		// a vertical origin moves the clip with the lines
		Utils.renderParsedText(g, 0, 30, "line", Utils.parseText("line", f, box), 0xFFFFFF, Graphics.LEFT);
		// The clip top follows the y origin of 30 added to the box top of 0.
		assertEquals(30, g.getClipY());
	}

	@Test
	public void parsingSplitsAtSpaces()
	{
		Font f = Font.getDefaultFont();
		// The leading space is dropped and each word keeps one trailing space; the list ends with
		// a null.
		String[] lines = Utils.parsing(" one two three ", f.charWidth('n') * 8 + 1, f);
		assertEquals("one two ", lines[0]);
		assertEquals("three ", lines[1]);
		assertNull(lines[2]);
		// a word longer than the line stands alone on its line
		lines = Utils.parsing("a nnnnnnnnnnnn b", f.charWidth('n') * 8 + 1, f);
		assertEquals("nnnnnnnnnnnn ", lines[1]);
		assertEquals("b ", lines[2]);
		// more than 100 lines
		StringBuffer many = new StringBuffer();
		for (int i = 0; i < 150; i++)
			many.append("a ");
		// 150 one-word lines are more than 100, so the result grows and still ends with a null.
		lines = Utils.parsing(many.toString(), f.charWidth('n') * 2 + 1, f);
		assertEquals("a ", lines[149]);
		assertNull(lines[150]);
	}

	@Test
	public void interpolateColor()
	{
		// Step 0 gives the first colour and step 3 of 4 the second; step 1 from black to red gives
		// 63, a quarter of 255 rounded down.
		assertEquals(0x123456, Utils.interpolateColor(0x123456, 0xFFFFFF, 0, 4));
		assertEquals(0xFFFFFF, Utils.interpolateColor(0x123456, 0xFFFFFF, 3, 4));
		assertEquals(63 << 16, Utils.interpolateColor(0, 0xFF0000, 1, 4));
		// The alpha byte of 0xFF000000 is ignored, so it blends as black: a quarter of each 255
		// channel gives 0x3F.
		assertEquals(0x3F3F3F, Utils.interpolateColor(0xFF000000, 0xFFFFFF, 1, 4));
	}

	@Test
	public void fontIdRoundTrip()
	{
		Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE);
		// getFontId packs face, style and size into one id, and getFont turns that id back into
		// the same font.
		Font back = Utils.getFont(Utils.getFontId(f));
		assertEquals(Font.FACE_PROPORTIONAL, back.getFace());
		assertEquals(Font.STYLE_BOLD | Font.STYLE_ITALIC, back.getStyle());
		assertEquals(Font.SIZE_LARGE, back.getSize());
	}

	@Test
	public void fixedPointMaths()
	{
		// cutPeriods wraps a value into 0..period-1, so -3 becomes 7 and 23 becomes 3; a period of
		// 0 throws ArithmeticException.
		assertEquals(7, Utils.cutPeriods(-3, 10));
		assertEquals(0, Utils.cutPeriods(-10, 10));
		assertEquals(3, Utils.cutPeriods(23, 10));
		assertEquals(7L, Utils.cutPeriods(-3L, 10L));
		assertEquals(0L, Utils.cutPeriods(-20L, 10L));
		try
		{
			Utils.cutPeriods(5, 0);
			fail();
		}
		catch (ArithmeticException e)
		{
		}
		assertEquals(0, Utils.Sqrt(999999));
		// Sqrt works at scale D_MUL, so the root of D_MUL_SQR comes out as D_MUL within 1.
		assertEquals(Utils.D_MUL, Utils.Sqrt(Utils.D_MUL_SQR), 1);
		assertEquals(12, Utils.sqrt(144, 100), 1);
		assertEquals(-1, Utils.sqrt(144, -1));
		assertEquals(17454, Utils.D2Rad(1));
		assertEquals(Utils.D180, Utils.D2Rad(180));
		// sinMulN(a, n) is n times the sine of a: 1000 at D90, 500 at 30 degrees, -707 at -45
		// degrees and exactly 0 at D360.
		assertEquals(1000, Utils.sinMulN(Utils.D90, 1000), 1);
		assertEquals(500, Utils.sinMulN(Utils.D180 / 6, 1000), 1);
		assertEquals(-1000, Utils.sinMulN(Utils.D270, 1000), 1);
		assertEquals(-707, Utils.sinMulN(-Utils.D90 / 2, 1000), 1);
		assertEquals(0, Utils.sinMulN(Utils.D360, 1000));
		assertEquals(-1, Utils.sgn(-0.5f));
		assertEquals(0, Utils.sgn(0));
		assertEquals(1, Utils.sgn(7));
		assertEquals(2.5f, Utils.abs(-2.5f), 0);
		assertEquals(3, Utils.abs(-3));
	}

	@Test
	public void recordStores() throws Exception
	{
		RecordStore.openRecordStore("scores", true).closeRecordStore();
		assertTrue(Utils.hasRS("scores"));
		Utils.deleteRS("scores");
		assertFalse(Utils.hasRS("scores"));
		// Deleting a store that is already gone raises nothing.
		Utils.deleteRS("scores");
	}

	@Test
	public void rndIntStaysInRange()
	{
		boolean[] seen = new boolean[4];
		for (int i = 0; i < 400; i++)
			seen[Utils.rndInt(3)] = true;
		assertTrue(seen[0] && seen[3]);
		assertEquals(0, Utils.rndInt(-5));
		assertEquals(0, Utils.rndInt(0));
	}

	@Test
	public void digitsAndRects()
	{
		// getDigits pads with zeros up to the width and keeps a longer number whole.
		assertEquals("007", Utils.getDigits(7, 3));
		assertEquals("1234", Utils.getDigits(1234, 2));
		// rc_new_rect keeps its four ints as given; renderTextS reads them as two corners.
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, Utils.rc_new_rect(1, 2, 3, 4));
	}
}
