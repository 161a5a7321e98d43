/*
 * Static helpers used across the game. They open resource streams and read counted texts and
 * arrays from them, and draw anchored or word-wrapped text inside clip rectangles kept as int[4]
 * edges indexed by RC_L, RC_T, RC_R and RC_B. They also provide fixed-point math scaled by D_MUL,
 * colour blending, font packing, record store lookup and random numbers. parseText lays text out
 * once into a short[] that renderParsedText then draws on each call, and the caller scrolls by
 * moving PTD_Y_OFFSET between 0 and PTD_Y_OFFSET_MAX. State shared between calls is numtexts from
 * the last loadText, _dis from the last setFileStream, and one seeded Random.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Utils {
	/**
	 * Count of strings read by the most recent loadText call.
	 */
	public static int numtexts;
	/**
	 * Stream last opened by setFileStream; each call replaces it.
	 */
	public static DataInputStream _dis = null;

	/**
	 * Opens a classpath resource relative to the class of M._instance, stores it in _dis and
	 * returns it.
	 */
	public static final DataInputStream setFileStream(final String a_sFile) {
		_dis = null;
		_dis = new DataInputStream(M._instance.getClass().getResourceAsStream(
				a_sFile));
		return _dis;
	}

	/**
	 * Reads a resource holding an unsigned 16-bit count followed by that many modified-UTF-8
	 * strings; the stream is closed in finally whether or not reading succeeds.
	 */
	public static String[] loadText(Object inst, String filename)
			throws IOException {
		int i;
		InputStream is = inst.getClass().getResourceAsStream(filename);
		DataInputStream dis = new DataInputStream(is);
		try {
			numtexts = dis.readUnsignedShort();
			String[] TEXTS = new String[numtexts];
			for (i = 0; i < numtexts; i++) {
				TEXTS[i] = dis.readUTF();
			}
			return TEXTS;
		} finally {
			dis.close();
		}
	}

	public static final void renderTextS(final Graphics a_g,
			final String a_sText, int a_iX, int a_iY, final int a_iAnchor,
			int[] a_rcClip, final Font a_fnt, final int a_iColor,
			int a_iColorS) {
		setClip(a_g, a_rcClip);
		// The offsets are applied here and the string is drawn with anchor 0, so the point becomes
		// the top-left corner; HCENTER with a 40 px wide string moves x left by 20.
		a_iX += getAnchorX(a_fnt.stringWidth(a_sText), a_iAnchor);
		a_iY += getAnchorY(a_fnt.getHeight(), a_iAnchor);

		a_g.setFont(a_fnt);
		a_g.setColor(a_iColor);
		a_g.drawString(a_sText, a_iX, a_iY, 0);
	}

	/**
	 * Turns an edge rectangle into the x, y, width, height form Graphics expects; {10, 20, 110,
	 * 70} clips to 100 by 50 at (10, 20).
	 */
	public static final void setClip(final Graphics a_g, final int[] a_rcClip) {
		a_g.setClip(a_rcClip[RC_L], a_rcClip[RC_T], a_rcClip[RC_R]
				- a_rcClip[RC_L], a_rcClip[RC_B] - a_rcClip[RC_T]);
	}

	/**
	 * HCENTER is tested before RIGHT, so centring wins when both bits are set; LEFT or no
	 * horizontal bit gives 0.
	 */
	public static final int getAnchorX(final int a_iW, final int a_iAnchor) {
		if ((a_iAnchor & Graphics.HCENTER) == Graphics.HCENTER)
			return -(a_iW >>> 1);
		if ((a_iAnchor & Graphics.RIGHT) == Graphics.RIGHT)
			return -a_iW;
		return 0;
	}

	public static final int getAnchorY(final int a_iH, final int a_iAnchor) {
		if ((a_iAnchor & Graphics.VCENTER) == Graphics.VCENTER)
			return -(a_iH >>> 1);
		if ((a_iAnchor & Graphics.BOTTOM) == Graphics.BOTTOM)
			return -a_iH;
		return 0;
	}

	/**
	 * Modulo that lands in [0, period) for a positive period: -7 with period 5 gives 5 - 2 = 3,
	 * and -10 gives 5, which is folded to 0.
	 */
	public static final int cutPeriods(final int a_Value, final int a_Period) {
		int value;
		if (a_Value >= 0)
			value = a_Value % a_Period;
		else {
			value = a_Period - -a_Value % a_Period;
			if (value == a_Period)
				value = 0;
		}
		return value;
	}

	public static final byte RC_L = 0, RC_T = 1, RC_R = 2, RC_B = 3;

	/**
	 * Linear blend of the RGB channels; alpha bits are dropped. Step 1 of 4 from 0x000000 to
	 * 0xFF0000 gives red (0*3 + 255*1)/4 = 63, and any step from a_iSteps - 1 upward returns the
	 * target exactly.
	 */
	public static final int interpolateColor(final int a_rgbColorFrom,
			final int a_rgbColorTo, final int a_iStep, final int a_iSteps) {
		if (a_iStep <= 0)
			return a_rgbColorFrom;
		if (a_iStep >= a_iSteps - 1)
			return a_rgbColorTo;
		final int iRevStep = a_iSteps - a_iStep;

		final int r1 = (a_rgbColorFrom & 0x00FF0000) >>> 16;
		final int r2 = (a_rgbColorTo & 0x00FF0000) >>> 16;

		final int g1 = (a_rgbColorFrom & 0x0000FF00) >>> 8;
		final int g2 = (a_rgbColorTo & 0x0000FF00) >>> 8;

		final int b1 = (a_rgbColorFrom & 0x000000FF);
		final int b2 = (a_rgbColorTo & 0x000000FF);
		final int r = (r1 * iRevStep + r2 * a_iStep) / a_iSteps;
		final int g = (g1 * iRevStep + g2 * a_iStep) / a_iSteps;
		final int b = (b1 * iRevStep + b2 * a_iStep) / a_iSteps;
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Unpacks an id made by getFontId: the MIDP face, style and size constants occupy separate
	 * bits (0x60, 0x07, 0x18), so masking recovers each one.
	 */
	public static final Font getFont(final int a_iFontId) {
		return Font.getFont(a_iFontId & 0x60, a_iFontId & 0x07,
				a_iFontId & 0x18);
	}

	public static final byte getFontId(final Font a_Font) {
		return (byte) (a_Font.getFace() | a_Font.getStyle() | a_Font.getSize());
	}

	/**
	 * Layout of the short[] returned by parseText: a nine-slot header indexed by these constants,
	 * then one (start index, end index, pixel width) triple per line from PTD_BASE_INDEX on.
	 */
	public static final int PTD_FONT_ID = 0;
	public static final int PTD_LINE_COUNT = 1, PTD_LINE_MAX_WIDTH = 2;
	public static final int PTD_BOX_LEFT = 3, PTD_BOX_TOP = 4, PTD_BOX_RIGHT = 5,
			PTD_BOX_BOTTOM = 6;
	public static final int PTD_Y_OFFSET = 7, PTD_Y_OFFSET_MAX = 8;
	public static final int PTD_BASE_INDEX = 9;

	/**
	 * Word-wraps a_sText to the width of a_rcBox. A line breaks at '\n'. It also breaks when the
	 * next character would exceed the width: at the last space or after the last punctuation mark
	 * seen on the line, or mid-word if there is none. PTD_Y_OFFSET starts at 0, and empty text
	 * yields no lines.
	 */
	public static final short[] parseText(final String a_sText, final Font a_Font,
			final int[] a_rcBox) {
		final int CLIENT_W = a_rcBox[RC_R] - a_rcBox[RC_L];
		final int CLIENT_H = a_rcBox[RC_B] - a_rcBox[RC_T];
		// Room for 25 lines at first; the array grows on demand inside the loop.
		short[] result = new short[PTD_BASE_INDEX + 25 * 3];
		result[PTD_FONT_ID] = getFontId(a_Font);
		result[PTD_LINE_COUNT] = 0;
		result[PTD_LINE_MAX_WIDTH] = 0;
		result[PTD_BOX_LEFT] = (short) a_rcBox[RC_L];
		result[PTD_BOX_TOP] = (short) a_rcBox[RC_T];
		result[PTD_BOX_RIGHT] = (short) a_rcBox[RC_R];
		result[PTD_BOX_BOTTOM] = (short) a_rcBox[RC_B];
		result[PTD_Y_OFFSET] = 0;
		int iLineIndex = PTD_BASE_INDEX;
		int iIndex0 = 0;
		int iIndex1 = 0;
		int iIndex = 0;
		int iLineWidth = 0;
		while (iIndex < a_sText.length()) {
			// make room for the next line entry (start, end, width)
			if (iLineIndex >= result.length - 2) {
				// Doubles the line area, for example from 84 slots (25 lines) to 159 (50 lines).
				short[] tmp = result;
				result = new short[PTD_BASE_INDEX
						+ (result.length - PTD_BASE_INDEX) * 2];
				System.arraycopy(tmp, 0, result, 0, tmp.length);
			}

			final char c = a_sText.charAt(iIndex);
			switch (c) {
			// A space marks a break point before itself, so a wrapped line ends without the space.
			case ' ':
				iIndex1 = iIndex;
				break;
			// A newline closes the line without the '\n' and starts the next line after it; text
			// ending in '\n' adds no empty last line.
			case '\n':
				result[iLineIndex++] = (short) iIndex0;
				result[iLineIndex++] = (short) iIndex;
				result[iLineIndex++] = (short) iLineWidth;
				++result[PTD_LINE_COUNT];
				result[PTD_LINE_MAX_WIDTH] = (short) Math.max(
						result[PTD_LINE_MAX_WIDTH], iLineWidth);
				iLineWidth = 0;
				iIndex0 = ++iIndex;
				iIndex1 = iIndex;
				continue;
			}
			final int iCharW = a_Font.charWidth(c);

			if (iLineWidth + iCharW > CLIENT_W) {
				result[iLineIndex++] = (short) iIndex0;
				// No break point since the line start, so the line ends just before the
				// overflowing character, which then starts the next line.
				if (iIndex1 == iIndex0) {
					result[iLineIndex++] = (short) iIndex;
				} else {
					result[iLineIndex++] = (short) iIndex1;
					// When breaking earlier, the width is recomputed for the shorter line and
					// scanning steps back to the break, so the characters after it are measured
					// again on the next line.
					iLineWidth = a_Font.substringWidth(a_sText, iIndex0, iIndex1 - iIndex0);
					// Scanning resumes at the break point, past a space there, so the space is not
					// carried into the next line.
					iIndex = a_sText.charAt(iIndex1) == ' ' ? iIndex1 + 1 : iIndex1;
				}
				result[iLineIndex++] = (short) iLineWidth;
				++result[PTD_LINE_COUNT];
				result[PTD_LINE_MAX_WIDTH] = (short) Math.max(
						result[PTD_LINE_MAX_WIDTH], iLineWidth);
				iLineWidth = 0;
				iIndex0 = iIndex;
				iIndex1 = iIndex;
				continue;
			}
			iLineWidth += iCharW;
			++iIndex;

			// The last character closes the final line here; the loop condition alone would drop
			// it.
			if (iIndex == a_sText.length()) {
				result[iLineIndex++] = (short) iIndex0;
				result[iLineIndex++] = (short) iIndex;
				result[iLineIndex++] = (short) iLineWidth;
				++result[PTD_LINE_COUNT];
				result[PTD_LINE_MAX_WIDTH] = (short) Math.max(
						result[PTD_LINE_MAX_WIDTH], iLineWidth);
				iIndex0 = iIndex;
				iIndex1 = iIndex;
				break;
			}
			// Punctuation sets the break point after itself (iIndex was already advanced), so the
			// mark stays at the end of the wrapped line.
			switch (c) {
			case '!':
			case ',':
			case '-':
			case '.':
			case ':':
			case ';':
			case '?':
				iIndex1 = iIndex;
				break;
			}

		}
		// The scroll range is the text height beyond the box: 10 lines of a 12 px font in an 80 px
		// box give 120 - 80 = 40.
		final int MAX_OFFSET = result[PTD_LINE_COUNT] * a_Font.getHeight();
		result[PTD_Y_OFFSET_MAX] = (short) Math.max(0, MAX_OFFSET - CLIENT_H);
		return result;
	}

	/**
	 * Draws a layout from parseText with its box shifted by (a_iX, a_iY), clipped to the box and
	 * scrolled up by PTD_Y_OFFSET; the font is rebuilt from the stored id. When the text
	 * overflows, a scroll bar and arrows are drawn to the right of the box.
	 */
	public static final void renderParsedText(final Graphics a_g, int a_iX,
			int a_iY, final String a_sText, final short[] a_parsedData,
			final int a_rgbColor, final int a_iTextAligment) {
		Font f = getFont(a_parsedData[PTD_FONT_ID]);
		final int FH = f.getHeight();
		final int iX = a_iX + a_parsedData[PTD_BOX_LEFT];
		final int iYOffset = a_iY - a_parsedData[PTD_Y_OFFSET];
		int iY = iYOffset + a_parsedData[PTD_BOX_TOP];
		int iLineIndex = PTD_BASE_INDEX;

		final int BOX_WIDTH = a_parsedData[PTD_BOX_RIGHT]
				- a_parsedData[PTD_BOX_LEFT];
		final int BOX_HEIGHT = a_parsedData[PTD_BOX_BOTTOM]
				- a_parsedData[PTD_BOX_TOP];
		a_g.setClip(iX, a_iY + a_parsedData[PTD_BOX_TOP], BOX_WIDTH, BOX_HEIGHT);

		a_g.setFont(f);
		a_g.setColor(a_rgbColor);
		for (int i = 0; i < a_parsedData[PTD_LINE_COUNT]; ++i) {
			final int iStartIndex = a_parsedData[iLineIndex++];
			final int iEndIndex = a_parsedData[iLineIndex++];
			final int iTextWidth = a_parsedData[iLineIndex++];
			final String s = a_sText.substring(iStartIndex, iEndIndex);
			// Subtracting the anchor offset of the free space shifts lines right: with a 100 px
			// box and a 60 px line, HCENTER gives x + 20 and RIGHT gives x + 40.
			a_g.drawString(
					s,
					iX
							- getAnchorX(BOX_WIDTH - iTextWidth,
									a_iTextAligment), iY, 0);
			iY += FH;
		}

		if (a_parsedData[PTD_Y_OFFSET_MAX] > 0) {
 
			// Bar width and half the arrow image height. The image holds the up arrow in its top
			// half and the down arrow in its bottom half, each AH tall.
			int SB_W = C.img_arrows_scroll_text.getWidth()-2;
			int AH = C.img_arrows_scroll_text.getHeight() / 2;
			int[] rc = { a_parsedData[PTD_BOX_RIGHT] + 2,
					a_parsedData[PTD_BOX_TOP ] + AH +2,
					a_parsedData[PTD_BOX_RIGHT] + SB_W,
					a_parsedData[PTD_BOX_BOTTOM] - AH-2 };

			Utils.setClip(a_g, rc);
			a_g.setColor(Pal.clScrollBar);
			// Fills the whole current clip, which is the track rectangle rc.
			a_g.fillRect(0, 0, 176, 205);
			final int BH = BOX_HEIGHT - AH * 2 - 4;
			// Thumb length is the visible fraction of the track: a 60 px track with a 12 px font
			// and 10 lines gives 60*60/120 = 30, and the thumb moves over the remaining 30 px in
			// proportion to PTD_Y_OFFSET.
			final int iSBSize = (BH * BH)
					/ (FH * a_parsedData[PTD_LINE_COUNT]);
			final int iSBOffset = (BH - iSBSize)
					* a_parsedData[PTD_Y_OFFSET]
					/ a_parsedData[PTD_Y_OFFSET_MAX];
			
			a_g.setColor(Pal.clScroll);			
			a_g.fillRect(rc[Utils.RC_L], rc[Utils.RC_T] + iSBOffset, SB_W, iSBSize);

			final int _UI_iOffsetArrow = 0;
			// up arrow
			if (a_parsedData[PTD_Y_OFFSET] > 0) {
				// The up arrow appears only when scrolled down; a clip of height AH shows the
				// image's top half.
				a_g.setClip(a_parsedData[PTD_BOX_RIGHT], a_parsedData[PTD_BOX_TOP] + 1 - _UI_iOffsetArrow, SB_W + 2, AH);
				a_g.drawImage(C.img_arrows_scroll_text,
						a_parsedData[PTD_BOX_RIGHT], a_parsedData[PTD_BOX_TOP] + 1 - _UI_iOffsetArrow, 0);
			}
			// down arrow
			if (a_parsedData[PTD_Y_OFFSET] < a_parsedData[PTD_Y_OFFSET_MAX]) {
				a_g.setClip(a_parsedData[PTD_BOX_RIGHT], a_parsedData[PTD_BOX_BOTTOM] - 1 - 10 + _UI_iOffsetArrow, SB_W + 2, AH);
				// Drawn AH above its clip, so only the bottom half appears; it is shown only while
				// more text lies below.
				a_g.drawImage(C.img_arrows_scroll_text,
						a_parsedData[PTD_BOX_RIGHT], a_parsedData[PTD_BOX_BOTTOM] - 1 - 10 + _UI_iOffsetArrow - AH, 0);
			}
		}
	}

	public static final int[] rc_new_rect(final int a_iLeft,
			final int a_iTop, final int a_iRight, final int a_iBottom) {
		int[] result = { a_iLeft, a_iTop, a_iRight, a_iBottom };
		return result;
	}

	/**
	 * Left-pads with zeros to at least a_iDigitCount characters: 7 with 3 gives "007", and longer
	 * values are returned unchanged.
	 */
	public static final String getDigits(final int a_iNumber,
			final int a_iDigitCount) {
		return getDigits("" + a_iNumber, a_iDigitCount);
	}

	public static final String getDigits(String a_sValue,
			final int a_iDigitCount) {
		String result = "" + a_sValue;
		while (result.length() < a_iDigitCount)
			result = "0" + result;
		return result;
	}

	
	  /**
	   * Splits text at spaces into lines of at most count characters, with count estimated from
	   * the width of 'n'; a longer word stands alone on its line. Lines keep their trailing space;
	   * unused entries of the result, at least 100 long, stay null.
	   */
	  public static String[] parsing (String text, int length, Font fnt){
		  String [] result = new String[Math.max(100, text.length() + 1)];    
		  text = text.trim();
		   String tmp=text + " ";   
				  
				      int old_i = 0, i = 0, k = 0, last_i = 0;  
				       int s = 0;
				       int count = 0;
				       // count is how many 'n' widths fit in length: 100 px with a 6 px 'n' loops
				       // 17 times to 102, leaving 16.
				       while (s<length ){
				    	  s+= fnt.charWidth('n');
				    	  count++;
				    	  
				      } count --;
				       System.out.println( " count : "+count);
				         while (old_i <= tmp.length()-1){
				    	        // Takes spaces while the next one is at most count characters from
				    	        // the line start, so the line grows word by word.
				    	        while(tmp.indexOf(" ",last_i)-old_i<=count
				                			 && tmp.indexOf(" ",last_i)!= -1) {
				                  
				        	 i = tmp.indexOf(" ",last_i);
				        	  last_i = i+1;
				                    
				                     System.out.println(" last_i : " + (last_i - old_i));
				                    
				                   }
				    	        // The first word alone is longer than count, so the line runs to
				    	        // its space; the space appended to tmp guarantees one exists.
				    	        if (last_i == old_i)
				    	        	last_i = tmp.indexOf(" ", old_i) + 1;
				        	 
				        	 result[k]=tmp.substring(old_i, last_i);
				              old_i = last_i;   
				              k++;
				              System.out.println(" string :" + (k-1));
				               
				    }
				         
		  return result;
	  }

	/**
	 * Long version of cutPeriods, used by sinMulN to bring angles into [0, D360).
	 */
	public static final long cutPeriods(final long a_Value, final long a_Period) {
		final long value;
		if (a_Value >= 0)
			value = a_Value % a_Period;
		else {
			value = a_Period - -a_Value % a_Period;
			if (value == a_Period)
				return 0;
		}
		return value;
	}

	// fixed-point arithmetic, scaled by D_MUL
	public static final long D_MUL = 1000000L;
	/**
	 * Rescales a product of two D_MUL values back to one.
	 */
	public static final long D_MUL_SQR = 1000000000000L;
	/**
	 * Angles in radians scaled by D_MUL, named by their degrees.
	 */
	public static final long D180 = 3141592L;
	public static final long D270 = 4712388L;
	public static final long D360 = 6283184L;
	public static final long D90 = 1570796L;

	/**
	 * Integer square root of the raw argument by Newton's method, starting from a_lValue / D_MUL;
	 * values below D_MUL start at 0 and return 0. For 4e12 the guesses run 4e6, 2.5e6, 2.05e6 and
	 * settle at 2e6.
	 */
	public static final long Sqrt(final long a_lValue) {
		return sqrt(a_lValue, a_lValue / D_MUL);
	}

	public static final long sqrt(final long x, long y) {
		while (y > 0) {
			final long yn = (y + x / y) / 2;
			final long diff = Math.abs(yn - y);
			y = yn;
			// Stops once estimates change by less than 2, so the result may be one off the exact
			// root.
			if (diff < 2) {
				break;
			}
		}
		return y;
	}

	/**
	 * Degrees to D_MUL-scaled radians, rounded up: 1 gives (3141592 + 179) / 180 = 17454.
	 */
	public static final long D2Rad(final int a_Degree) {
		return (a_Degree * D180 + 179) / 180;
	}

	public static final int sgn(final float a_iValue) {
		return a_iValue > 0 ? 1 : a_iValue < 0 ? -1 : 0;
	}

	public static final int sgn(final int a_iValue) {
		return a_iValue > 0 ? 1 : a_iValue < 0 ? -1 : 0;
	}

	public static final float abs(final float a_iValue) {
		return a_iValue >= 0 ? a_iValue : -a_iValue;
	}

	public static final int abs(final int a_iValue) {
		return a_iValue >= 0 ? a_iValue : -a_iValue;
	}

	/**
	 * Returns sin(a_x) times a_N for a D_MUL-scaled angle. The angle is folded into [0, D90] by
	 * symmetry, with the sign flipped past D180, and the Taylor series then runs until a term
	 * truncates to zero. Folding keeps x*x*dy under about 4e18, within long range.
	 */
	public static final long sinMulN(final long a_x, final long a_N) {
		long x = cutPeriods(a_x, D360);
		final boolean bChangeSign = x > D180;
		if (x >= D270)
			x = D360 - x;
		else if (x >= D180)
			x -= D180;
		else if (x >= D90)
			x = D180 - x;
		final long _x_2 = -x * x;
		long dy = x;
		long y = dy;
		int _2k = 2;
		while (dy != 0) {
			// Next term = previous * -x^2 / ((2k)(2k+1)); x^2 carries D_MUL twice, so dividing by
			// D_MUL_SQR keeps the term at D_MUL scale.
			dy = (((_x_2 * dy) / (_2k * (_2k + 1))) / D_MUL_SQR);
			y += dy;
			_2k += 2;
		}
		// Scales by a_N and drops the D_MUL factor, rounding up: a D90 angle with a_N 100 gives
		// about 100.
		return ((bChangeSign ? -y : y) * a_N + D_MUL - 1) / D_MUL;
	}

	/**
	 * Any exception is printed and reported as false; MIDP returns null from listRecordStores when
	 * the suite owns no stores.
	 */
	public static final boolean hasRS(final String a_name) {
		boolean result = false;
		try {
			final String rs[] = RecordStore.listRecordStores();
			if (rs != null) {
				for (int i = 0; i < rs.length; i++) {
					final String s = rs[i];
					if (s.equals(a_name)) {
						result = true;
						break;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Failures while deleting are ignored, so the caller cannot tell whether the store was
	 * removed.
	 */
	public static void deleteRS(final String a_name) {
		try {
			if (hasRS(a_name)) {
				RecordStore.deleteRecordStore(a_name);
			}
		} catch (final RecordStoreException e) {
		}
	}

	/**
	 * Seeded once from the clock and shared by all rndInt calls.
	 */
	private static Random _rnd = new Random(System.currentTimeMillis());

	/**
	 * Returns 0..a_iMaxNumber inclusive; the mask clears the sign bit so the remainder is never
	 * negative.
	 */
	public static int rndInt(final int a_iMaxNumber) {
		if (a_iMaxNumber < 0)
			return 0;
		return (_rnd.nextInt() & 0x7fffffff) % (a_iMaxNumber + 1);
	}

	/**
	 * Opens the same kind of stream as setFileStream without touching _dis.
	 */
	public static final DataInputStream getFile(final String a_Name) {
		return new DataInputStream(M._instance.getClass()
				.getResourceAsStream(a_Name));
	}

	public static final byte[] readByteArray(final DataInputStream a_dis,
			final int a_iSize) throws Exception {
		byte[] result = new byte[a_iSize];
		// readFully blocks until a_iSize bytes arrive and throws at end of stream.
		a_dis.readFully(result);
		return result;
	}

	public static final short[] readShortArray(final DataInputStream a_dis,
			final int a_iSize) throws Exception {
		final short[] result = new short[a_iSize];
		for (int i = 0; i < a_iSize; ++i)
			result[i] = a_dis.readShort();
		return result;
	}

	public static final boolean[] readBoolArray(final DataInputStream a_dis,
			final int a_iSize) throws Exception {
		final boolean[] result = new boolean[a_iSize];
		for (int i = 0; i < a_iSize; ++i)
			result[i] = a_dis.readBoolean();
		return result;
	}

	public static final short[] readShiftedArray(final DataInputStream a_dis,
			final int a_iSize, final int aShift) throws Exception {
		final short[] result = new short[a_iSize];
		for (int i = 0; i < a_iSize; ++i)
			result[i] = (short) (a_dis.readUnsignedByte() << aShift);
		return result;
	}

}
