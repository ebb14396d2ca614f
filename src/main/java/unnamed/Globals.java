package unnamed;

import java.util.Random;

/**
 * Game-wide settings and shared state variables.
 */
public final class Globals
{
    public static byte defaultLayer = 1;
    public static Random random = new Random();

    public static short screenWidth, screenHeight;
    public static short originX, originY;
    public static byte fallRate = 1;

    public static Point tileSize = new Point(16, 16);

    /**
     * Negative, so a jump moves toward smaller y.
     */
    public static byte jumpSpeed = -10;
    public static byte moveSpeed = 4;
    public static byte climbSpeed = 4;

    public static byte stepHeight = 0;
}
