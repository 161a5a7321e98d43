/**
 * The palette.
 */
public class Pal
{
	/**
	 * Track colour of the text scroll bar.
	 */
	public static final int clScrollBar = 0x303030;
	/**
	 * Thumb colour, drawn over the track.
	 */
	public static final int clScroll = 0xA0A0A0;
}
