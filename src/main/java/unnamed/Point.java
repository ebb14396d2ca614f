package unnamed;

/**
 * A mutable pair of coordinates; instances are shared, so moving one moves every holder.
 */
public final class Point
{
	/**
	 * Holders that need their own position must create a new Point.
	 */
	public int x, y;

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
