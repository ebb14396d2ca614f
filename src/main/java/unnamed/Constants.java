/*
 * Screen width, height and center point, kept as mutable static shorts.
 */
package unnamed;

public final class Constants {
  public static short screenWidth;
  public static short screenHeight;
  public static short centerX;
  public static short centerY;
  
}
