package unnamed;

public final class Constants {
  public static short startX;
  public static short startY;
  public static short endX;
  public static short endY;
  
}
