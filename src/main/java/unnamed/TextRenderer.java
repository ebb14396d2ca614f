package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer
{
    public Point glyphSize;

    /**
     * Returns the width of a string in pixels.
     *
     * @param text  The string to be measured.
     * @return  The number of pixels wide the string would take to display.
     */
    abstract public int measureWidth(String text);

    /**
     * Paints a string of inside the specified frame.
     *
     * @param g Graphics object.
     * @param aText The string to be rendered.
     * @param aX The X coordinate of the frame.
     * @param aY The Y coordinate of the frame.
     * @param alignment Text alignment that the frame should use when placing the text.
     */
    abstract public void drawText(Graphics g, String aText, int aX, int aY, byte alignment);

    /**
     * Rendering for multiline strings.
     *
     * @param g Graphics object.
     * @param aText The string to be rendered.
     * @param aX The X coordinate of the frame.
     * @param aY The Y coordinate of the frame.
     * @param alignment Text alignment that the frame should use when placing the text.
     */
    public final void drawMultiline(Graphics g, String aText, int aX, int aY, byte alignment)
    {
        int nextCR = 0, lastCR = 0;

        while (nextCR < aText.length())
        {
            if (aText.charAt(nextCR) == '\n')
            {
                // Each segment between line breaks goes through drawMultiline again and, holding
                // no break, ends in a single drawText.
                drawMultiline(g, aText.substring(lastCR, nextCR), aX, aY, alignment);
                aY += glyphSize.y;
                lastCR = nextCR + 1;
            }

            nextCR++;
        }
        
        // The text after the last break, or the whole string when it has none, goes out last; a
        // trailing break leaves an empty final line.
        drawText(g, aText.substring(lastCR, aText.length()), aX, aY, alignment);
    }
}
