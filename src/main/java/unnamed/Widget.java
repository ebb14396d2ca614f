/*
 * Abstract image source painted by frame index. paintClipped either replaces the clip or narrows
 * it to the size rectangle at x,y, then paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
  public abstract void paint(Graphics g, int x, int y, byte frame);

  public final void paintClipped(Graphics g, int x, int y, byte frame, boolean replaceClip) {
    if (replaceClip) {
      g.setClip(x, y, size.x, size.y);
    }
    else {
      g.clipRect(x, y, size.x, size.y);
    }
    paint(g, x, y, frame);
  }

  public Point gridSize;
  public Point offset;
  public Point size;
}
