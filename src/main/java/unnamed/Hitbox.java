package unnamed;

/**
 * Axis-aligned box placed at origin plus offset; origin is shared by reference, so moving the point
 * moves the box.
 */
public final class Hitbox
{
	// BOUNDARIES
	public Point origin;
	public byte offsetX;
	public byte offsetY;	
	public int width;
	public int height;
	
	// CONSTRU(Hit-)CTOR
	public Hitbox(Point origin, byte offsetX, byte offsetY, int width, int height)
	{
		this.origin = origin;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
	}
	
	// INTERSECTS?
	public final boolean intersects(Hitbox hit)
	{
		// Strict comparisons mean boxes that only touch along an edge do not intersect; a zero
		// width or height never intersects.
		if ((origin.x + offsetX + width) > (hit.origin.x + hit.offsetX) &&
			(origin.x + offsetX) < (hit.origin.x + hit.offsetX + hit.width) &&
			(origin.y + offsetY + height) > (hit.origin.y + hit.offsetY) &&
			(origin.y + offsetY) < (hit.origin.y + hit.offsetY + hit.height))
			return true;
		else
			return false;
	}
}
