package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderFrame
{
    public Widget tileSet;

    private int borderWidth = 3;
   /**
     * Constructs a frame from a strip of nine tiles.
     *
     * @param imageStrip	The image holding the tiles.
     */
    public BorderFrame(Image imageStrip)
    {
        // Frames 0-7 are the corners and edges clockwise from the top-left, and frame 8 is the
        // fill tile.
        tileSet = new SpriteSheet(imageStrip, new Point(9, 1));     
    }

    public final void fillPanel(Graphics g, int aX, int aY, int aW, int aH, int color)
    {
        g.setColor(color);
        // The clip stays set on the Graphics after the call, and drawBorder's clipped paints may
        // change it further.
        g.setClip(aX + borderWidth, aY + borderWidth, aW - borderWidth * 2, aH - borderWidth * 2);
        g.fillRect(aX + borderWidth, aY + borderWidth, aW - borderWidth * 2, aH - borderWidth * 2);

        drawBorder(g, aX, aY, aW, aH);
    }

    /**
     * Renders the entire dialog.
     *
     * @param g Graphics object.
     * @param aX The X coordinate of the dialog.
     * @param aY The Y coordinate of the dialog.
     * @param aW Width of the dialog in pixels.
     * @param aH Height of the dialog in pixels.
     */
    public final void paintClipped(Graphics g, int aX, int aY, int aW, int aH, boolean drawContents)
    {
        if (drawContents)
        {
            fillTiles(g, aX, aY, aW, aH);
        }

        drawBorder(g, aX, aY, aW, aH);
    }

    private void fillTiles(Graphics g, int aX, int aY, int aW, int aH)
    {
        // Tiles start one tile in from each edge so the border covers the outer ring.
        for (int i = aX + tileSet.size.x; i <= aX + aW - tileSet.size.x; i += tileSet.size.x)
            for (int j = aY + tileSet.size.y; j <= aY + aH - tileSet.size.y; j += tileSet.size.y)
                tileSet.paintClipped(g, i, j, (byte)8, true);
    }

    /**
     * Renders the outer border of the dialog.
     *
     * @param g Graphics object.
     * @param aX The X coordinate of the dialog.
     * @param aY The Y coordinate of the dialog.
     * @param aW Width of the dialog in pixels.
     * @param aH Height of the dialog in pixels.
     */
    private final void drawBorder(Graphics g, int aX, int aY, int aW, int aH)
    {
        // Widening by one pixel lets the right and bottom edges reach aX + aW inclusive.
        aW++;
        aH++;

        tileSet.paintClipped(g, aX, aY, (byte)0, true);

        int i = aX + tileSet.size.x, j = aY + tileSet.size.y;

        // do-while always draws at least one edge tile, even for panels narrower than three tiles.
        do
        {
            tileSet.paintClipped(g, i, aY, (byte)1, true);
            tileSet.paintClipped(g, i, aY + aH - tileSet.size.y, (byte)5, true);

            i += tileSet.size.x;
        }
        while (i < aX + aW - tileSet.size.x);

        tileSet.paintClipped(g, aX + aW - tileSet.size.x, aY, (byte)2, true);

        do
        {
            tileSet.paintClipped(g, aX, j, (byte)7, true);
            tileSet.paintClipped(g, aX + aW - tileSet.size.x, j, (byte)3, true);

            j += tileSet.size.y;
        }
        while (j < aY + aH - tileSet.size.y);

        tileSet.paintClipped(g, aX + aW - tileSet.size.x, aY + aH - tileSet.size.y, (byte)4, true);
        tileSet.paintClipped(g, aX, aY + aH - tileSet.size.y, (byte)6, true);
    }
}
