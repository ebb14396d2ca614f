/*
 * Builds a Widget holding one Image per frame. The loader returns one PngEncoder per id. A
 * non-null encoder can be transformed and scaled before it becomes an Image, and a null one falls
 * back to the resource "/<id>.png". The three constructors differ only in which of these per-frame
 * edits they apply. The first frame sets the frame size and its centred offset, and paint draws a
 * frame chosen by its index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Draws a series of images.
 */
public final class ImageStrip extends Widget
{
    public Image[] frames;

    /**
     * The encoder array must hold at least ids.length entries, because frames is sized from it but
     * filled by walking ids.
     */
    public ImageStrip(FrameLoader loader, int[] ids, byte[] palettes)
    {
        PngEncoder[] encoders = loader.loadFrames(ids, palettes);

        frames = new Image[encoders.length];

        try
        {
            for (int i = 0; i < ids.length; i++)
            {
                if (encoders[i] == null)
                    frames[i] = Image.createImage("/" + ids[i] + ".png");
                else
                    frames[i] = encoders[i].toImage();

                // Runs garbage collection whenever less than 200000 bytes are free after a frame,
                // so the next decode starts with more heap.
                if (Runtime.getRuntime().freeMemory() < 200000)
                    System.gc();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only the first frame is measured, so every frame is treated as that size; offset is its
        // centre, e.g. a 24x16 frame gives offset (12, 8).
        size = new Point(frames[0].getWidth(), frames[0].getHeight());
        offset = new Point(size.x / 2, size.y / 2);

        // A single row of frames.
        gridSize = new Point(ids.length, 1);
    }

    public ImageStrip(FrameLoader loader, int[] ids, byte[] palettes, byte[] transforms)
    {
        PngEncoder[] encoders = loader.loadFrames(ids, palettes);

        frames = new Image[encoders.length];

        try
        {
            for (int i = 0; i < ids.length; i++)
            {
                if (encoders[i] == null)
                    frames[i] = Image.createImage("/" + ids[i] + ".png");
                else if (transforms[i] != -1)
                {
                    // A transform value of -1 keeps the decoded frame as it is; any other value is
                    // applied by the encoder before conversion.
                    PngEncoder enc = encoders[i];
                    enc.transform(transforms[i]);
                    frames[i] = enc.toImage();
                    enc = null;
                }
                else
                    frames[i] = encoders[i].toImage();

                if (Runtime.getRuntime().freeMemory() < 200000)
                    System.gc();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        size = new Point(frames[0].getWidth(), frames[0].getHeight());
        offset = new Point(size.x / 2, size.y / 2);

        // A single row of frames.
        gridSize = new Point(frames.length, 1);
    }

    public ImageStrip(FrameLoader loader, int[] ids, byte[] palettes, byte[] transforms, byte[] scale)
    {
        PngEncoder[] encoders = loader.loadFrames(ids, palettes);

        frames = new Image[encoders.length];

        try
        {
            for (int i = 0; i < ids.length; i++)
            {
                if (encoders[i] == null)
                    frames[i] = Image.createImage("/" + ids[i] + ".png");
                else if (transforms[i] != -1 || scale[i] > 1)
                {
                    PngEncoder enc = encoders[i];

                    enc.transform(transforms[i]);
                    // Multiplies both sides by the frame's scale entry, so a 16x16 frame with
                    // scale 2 becomes 32x32, while scale 1 keeps the size.
                    enc.scale(enc.width * scale[i], enc.height * scale[i]);

                    frames[i] = enc.toImage();

                    enc = null;
                }
                else
                    frames[i] = encoders[i].toImage();

                if (Runtime.getRuntime().freeMemory() < 200000)
                    System.gc();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        size = new Point(frames[0].getWidth(), frames[0].getHeight());
        offset = new Point(size.x / 2, size.y / 2);

        // A single row of frames.
        gridSize = new Point(frames.length, 1);
    }

    public final void paint(Graphics g, int aX, int aY, byte frame)
    {
        // Anchor 0 puts the frame's top-left corner at (aX, aY).
        g.drawImage(frames[frame], aX, aY, 0);
    }
}
