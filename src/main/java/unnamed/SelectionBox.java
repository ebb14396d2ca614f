/*
 * Shows one list item at a time between a left and a right arrow, with an optional hint line
 * underneath. handleKey steps the selection with wraparound and skips disabled items, then layout
 * places the arrows around the new item's width. Each paint call draws in untranslated coordinates
 * and then advances a bounce counter. That counter pushes the arrows outward and toggles the hint,
 * so the animation moves one step per painted frame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SelectionBox
{
    public	String[]		items;
    public	byte		selectedIndex;
    public	short		arrowY;

    private TextRenderer	font;
    private byte		alignment;
    private SpriteSheet	arrowSprite;
    private boolean[]	enabled;

    private short		baseY;
    private short		anchorX;

    private short		startX;
    private short		endX;

    private short		bounceOffset;
    private boolean	showHint;
    private String	hintText ="press 5";
    private boolean	hintVisible;

    private SelectionBox(TextRenderer aFont, String[] aList, SpriteSheet aArrowSprite, short aX, short aY, byte aAlignment, boolean hint)
    {
        font = aFont;
        items = aList;
        baseY = aY;
        anchorX = aX;

        alignment = aAlignment;
        arrowSprite = aArrowSprite;
        showHint = hint;

        enabled = new boolean[items.length];

        for (byte i = 0; i < enabled.length; i++)
            enabled[i] = true;

        // Centres the arrow on the first text row, e.g. baseY 100, glyphs 8 high and arrows 6 high
        // give arrowY 101.
        arrowY = (short)(baseY + (font.glyphSize.y / 2) - (arrowSprite.size.y / 2));

        layout();
    }

    public SelectionBox(TextRenderer aFont, String[] aList, SpriteSheet aArrowSprite, short aX, short aY, byte aAlignment, boolean showHint, String aHintText)
    {
        this(aFont, aList, aArrowSprite, aX, aY, aAlignment, showHint);

        hintText = aHintText;
    }

    /**
     * Only alignments 1, 4 and 8 set the edges. Centred at anchorX 64, a 40-pixel item gives
     * startX 44 and endX 84. startX then moves left by the arrow width, so the left arrow ends
     * where the text begins.
     */
    public final void layout()
    {
        switch (alignment)
        {
            case 1:	// centered
                startX = (short)(anchorX - (font.measureWidth(items[selectedIndex]) / 2));
                endX = (short)(startX + font.measureWidth(items[selectedIndex]));
                break;
            case 4:	// left-aligned
                startX = anchorX;
                endX = (short)(startX + font.measureWidth(items[selectedIndex]));
                break;
            case 8:	// right-aligned
                endX = anchorX;
                startX = (short)(endX - font.measureWidth(items[selectedIndex]));
                break;
        }

        startX -= arrowSprite.size.x;
    }

    public final void disableItem(byte index)
    {
        enabled[index] = false;
    }

    public final void enableItem(byte index)
    {
        enabled[index] = true;
    }

    public final void handleKey(int action)
    {
        switch (action)
        {
            case Canvas.UP:
            case Canvas.LEFT:
                moveUp();
                break;
            case Canvas.RIGHT:
            case Canvas.DOWN:
                moveDown();
                break;
        }

        layout();
    }

    private void moveUp()
    {
        selectedIndex--;

        if (selectedIndex < 0)
            selectedIndex = (byte)(items.length - 1);

        // Stops only on an enabled item, so at least one item must stay enabled.
        while (!enabled[selectedIndex])
        {
            selectedIndex--;

            if (selectedIndex < 0)
                selectedIndex = (byte)(items.length - 1);
        }
    }

    private void moveDown()
    {
        selectedIndex++;

        if (selectedIndex > items.length - 1)
            selectedIndex = 0;

        while (!enabled[selectedIndex])
        {
            selectedIndex++;

            if (selectedIndex > items.length - 1)
                selectedIndex = 0;
        }
    }

    /**
     * bounceOffset counts up from 0 to 4 with the hint hidden, then down to 0 with it shown,
     * giving an eight-paint cycle. hintVisible flips even when no hint is drawn, because it sets
     * the counting direction.
     */
    private void updateBounce()
    {
        if (hintVisible)
        {
            bounceOffset--;

            if (bounceOffset <= 0)
                hintVisible = false;
        }
        else
        {
            bounceOffset++;

            if (bounceOffset >= 4)
                hintVisible = true;
        }
    }

    public final void paint(Graphics g)
    {
        // Moves off an item that was disabled while selected.
        if (!enabled[selectedIndex])
            moveDown();

        // Subtracting the translation cancels any g.translate. Frame 5 is drawn at the left edge
        // and frame 4 at the right, each pushed outward by bounceOffset.
        arrowSprite.paintClipped(g, -g.getTranslateX() + startX - bounceOffset, -g.getTranslateY() + arrowY, (byte)5, true);
        arrowSprite.paintClipped(g, -g.getTranslateX() + endX + bounceOffset, -g.getTranslateY() + arrowY, (byte)4, true);
        font.drawMultiline(g, items[selectedIndex], -g.getTranslateX() + anchorX, -g.getTranslateY() + baseY-1, alignment);

        // The hint sits one glyph row plus one pixel below the item.
        if (showHint && hintVisible)
            font.drawMultiline(g, hintText, -g.getTranslateX() + anchorX, -g.getTranslateY() + baseY + font.glyphSize.y + 1, alignment);

        updateBounce();
    }
}
