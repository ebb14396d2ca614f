package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text rendering using a fixed-width bitmap font.
 */
public final class BitmapFont extends TextRenderer
{
    private byte[] charIndex = new byte[256];
    public Widget fontData;

    private int lastWidth;

    /**
     * Constructs a bitmap font.
     *
     * @param aText     All characters(in a predefined order) contained in the font.
     * @param aFont     A strip or sprite sheet containing the characters.
     */
    public BitmapFont(String aText, Widget aFont)
    {
        fontData     = aFont;
        // Every glyph has the same cell size, so glyphSize.x is also the advance per character.
        glyphSize = fontData.size;
        
        aText = aText.toLowerCase();

        byte[] t = aText.getBytes();

        for (short i = 0; i < charIndex.length; i++)
            charIndex[i] = -1;

        // Capped by the number of cells in the sheet, so extra characters in aText stay unmapped.
        for (short i = 0; i < aText.length() && i < fontData.gridSize.x * fontData.gridSize.y; i++)
            charIndex[t[i] & 0xFF] = (byte)i;

        // The uppercase pass maps both cases to the same glyph; it runs second, so it wins if the
        // two passes collide.
        aText = aText.toUpperCase();

        t = aText.getBytes();

        for (short i = 0; i < aText.length() && i < fontData.gridSize.x * fontData.gridSize.y; i++)
            charIndex[t[i] & 0xFF] = (byte)i;

        t = null;

        System.gc();
    }

    /**
     * Returns the width of a string in pixels.
     *
     * @param aText     The string to be measured.
     * @return          The number of pixels needed to display the string.
     */
    public final int measureWidth(String aText)
    {
        // Fixed width: 5 characters at 8 pixels give 40.
        return aText.length() * glyphSize.x;
    }

    /**
     * Paints a string of inside the specified frame.
     *
     * @param g			The Graphics object to draw to.
     * @param aText		The string to be rendered.
     * @param aX			The X coordinate of the frame.
     * @param aY			The Y coordinate of the frame.
     * @param aAlignment	Text alignment that the frame should use when placing the text.
     */
    public final void drawText(Graphics g, String aText, int aX, int aY, byte aAlignment)
    {
        lastWidth = measureWidth(aText);

        if (aAlignment == 8)	// right-aligned
            aX -= lastWidth;
        else if (aAlignment == 1)	// centered
            aX -= (lastWidth / 2);

        byte[] text = aText.getBytes();

        // Characters with no glyph are skipped without advancing, so such text is narrower than
        // measureWidth reports.
        for (int i = 0; i < aText.length(); i++)
        {
            if ((text[i] & 0xFF) == 32)  // Blank space
                aX += glyphSize.x;
            else if (charIndex[text[i] & 0xFF] != -1)
            {
                fontData.paintClipped(g, aX, aY, charIndex[text[i] & 0xFF], true);
                aX += glyphSize.x;
            }
        }

        text = null;
    }
}
