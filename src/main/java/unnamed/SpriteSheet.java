package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Completely random access to every frame of a sprite sheet.
 */
public final class SpriteSheet extends Widget
{
    public Image image;
    private int[] offsetX;
    private int[] offsetY;

    public SpriteSheet(Image imageStrip, Point grid)
    {
        initialize(imageStrip, grid);
    }

    private void initialize(Image imageStrip, Point grid)
    {
        gridSize = grid;
        image = imageStrip;
        computeFrameSize();

        offsetX = new int[grid.x * grid.y];
        offsetY = new int[offsetX.length];

        // Negative offsets shift the whole sheet so the chosen frame lands at the draw position.
        for (int i = 0; i < offsetX.length; i++)
        {
            // Frames are numbered row by row; on a 4x2 grid of 16 pixel frames, frame 5 gives
            // offsets -16 and -16.
            offsetX[i] = -(i % grid.x * size.x);
            offsetY[i] = -(i / grid.x * size.y);
        }
    }

    private void computeFrameSize()
    {
        size = new Point(image.getWidth() / gridSize.x, image.getHeight() / gridSize.y);
        offset = new Point(size.x / 2, size.y / 2);
    }

    public final void paint(Graphics g, int aX, int aY, byte frame)
    {
        // Draws the whole image shifted, so a clipped paint must limit it to one frame.
        g.drawImage(image, aX + offsetX[frame], aY + offsetY[frame], 0);
    }
}
