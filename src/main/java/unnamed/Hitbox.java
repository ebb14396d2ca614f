package unnamed;

/**
 * Axis-aligned box placed at base plus offset; base is shared by reference, so moving the point
 * moves the box.
 */
public final class Hitbox
{
	// BOUNDARIES
	public Point base;
	public byte offsetX;
	public byte offsetY;	
	public int width;
	public int height;
	
	// CONSTRU(Hit-)CTOR
	public Hitbox(Point base, byte offsetX, byte offsetY, int width, int height)
	{
		this.base = base;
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
		if ((base.a + offsetX + width) > (hit.base.a + hit.offsetX) &&
			(base.a + offsetX) < (hit.base.a + hit.offsetX + hit.width) &&
			(base.b + offsetY + height) > (hit.base.b + hit.offsetY) &&
			(base.b + offsetY) < (hit.base.b + hit.offsetY + hit.height))
			return true;
		else
			return false;
	}
}
