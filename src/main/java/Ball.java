/**
 * A ball on the 2D table: x 640..11392, y 640..21504. lose is its pocket, -1 while it is not in
 * one.
 */
public class Ball
{
	public int x, y;
	public boolean active = true;
	public int lose = -1;

	public Ball(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
