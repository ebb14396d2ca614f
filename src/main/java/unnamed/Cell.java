/*
 * One drawable map cell. draw paints a frame through a Widget at an offset position. The frame
 * comes from the attached Animation when there is one, and otherwise from the fixed frame index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Cell {
  public int frame;
  public boolean solid = false;
  public byte anchorX;
  public byte offsetY;
  public byte flags;
  public byte originX;
  public byte originY;
  public byte[] topEdges;
  public byte[] bottomEdges;
  public Animation animation;

  public Cell(int frame, byte anchorX, byte offsetY, byte flags, byte[] topEdges, byte[] bottomEdges, int tileX, int tileY, byte originX, byte originY, Animation animation) {
    this.frame = frame;
    this.anchorX = anchorX;
    this.offsetY = offsetY;
    this.flags = flags;
    this.topEdges = topEdges;
    this.bottomEdges = bottomEdges;
    this.originX = originX;
    this.originY = originY;
    this.animation = animation;
  }

  public final void draw(Graphics g, Widget widget, int x, int y) {
    // A negative frame marks an empty cell, so nothing is painted and the animation is not
    // advanced.
    if (frame < 0) {
      return;
    }

    if (animation != null) {
      animation.advance();
      // The position is x + originX - anchorX and y + originY + offsetY; for example x=10,
      // originX=2, anchorX=4 gives 8. The animation advances once per draw call.
      widget.paint(g, (x + originX) - anchorX, y + originY + offsetY, animation.frames[animation.sequenceIndex][animation.frameIndex]);
    }
    else {
      widget.paint(g, (x + originX) - anchorX, y + originY + offsetY, (byte)frame);
    }
  }
}
