package unnamed;

public final class Constants {
  static {
    // This array is local to the static initializer and is dropped once class loading ends.
    byte[] bitmap = {60, 61};
  }
  public static short startX;
  public static short startY;
  public static short endX;
  public static short endY;
  
}
