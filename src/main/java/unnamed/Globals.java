package unnamed;

import java.util.Random;

/**
 * Game-wide settings and shared state variables.
 */
public final class Globals
{
    public static byte scale = 1;
    public static Random random = new Random();

    public static short playerX, playerY;
    public static short originX, originY;
    public static byte layer = 1;

    public static Point defaultSprite = new Point(16, 16);

    /**
     * Negative, so it pulls toward smaller y when added to a velocity.
     */
    public static byte gravity = -10;
    public static byte moveSpeed = 4;
    public static byte frameDelay = 4;

    public static byte mode = 0;
}
