package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovingSprite
{
    public Widget	sprite;			// The frames to display for animation.
    public Hitbox	bounds;			// The bounding rectangle of this sprite.
    public Point		position;		// The position of this sprite.
    public byte		velocityX;		// Horizontal velocity of this sprite in pixels per frame.
    public byte		velocityY;		// Vertical velocity of this sprite in pixels per frame.
    public boolean	shown;		// Whether the sprite is visible.
    public boolean	active;			// Whether the sprite is active.
    public byte		layer;			// Layer to draw the sprite in.

    public MovingSprite(Widget aSprite, int aX, int aY)
    {
        sprite		= aSprite;
        position 	= new Point(aX, aY);
        shown		= true;
        active		= true;
        // The hitbox shares the position object, so moving the sprite also moves its bounds.
        bounds		= new Hitbox(position, (byte)0, (byte)0, sprite.size.x, sprite.size.y);
    }

    /**
     * Tests whether this sprite is touching the specified sprite.
     *
     * @param obj  The sprite to test against.
     * @return  True if the sprites are touching.
     */
    public final boolean collidesWith(MovingSprite obj)
    {
        // An inactive sprite never collides, but an active one still tests against an inactive
        // target.
        if (active)
            return bounds.intersects(obj.bounds);

        return false;
    }

    public void move()
    {
        position.x += velocityX;
        position.y += velocityY;
    }

    public void moveHorizontal()
    {
        position.x += velocityX;
    }

    public void moveVertical()
    {
        position.y += velocityY;
    }

    public final void render(Graphics g, boolean clip)
    {
        // Always draws frame 0; an invisible sprite still moves and collides.
        if (shown)
            sprite.paintClipped(g, position.x, position.y, (byte)0, clip);
    }

    public void drawSprite(Graphics g)
    {
        render(g, true);
    }
}
