/*
 * Shows paged text in a box. setText splits a formatted string into pages, each with a one-digit
 * code, and wraps the first page into the shared lines buffer. draw paints up to three wrapped
 * lines from firstLine, plus an arrow widget whose side and image follow the page's code. advance
 * scrolls by three lines, rewraps the next page when the current one runs out, and clears active
 * after the last page. leftArrowImage must be assigned before setText or draw, because both read
 * its offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    private byte[] alignments;
    public boolean active = false;
    private String[] pages = null;
    public String[] lines;
    public byte lineCount;
    private byte margin = 5;
    private int firstLine = 0;
    /**
     * draw paints rows 0 through this value inclusive, so 2 gives three lines per screen, matching
     * the step of 3 in advance.
     */
    private byte visibleLines = 2;
    public byte pageIndex = 0;
    /**
     * Only the public constructor's 0 reaches this, so every non-zero digit code takes the
     * rightArrowImage branch in draw.
     */
    private final byte leftStyleLimit;
    private short boxWidth;
    private short boxHeight;
    public static Widget leftArrowImage;
    public static Widget rightArrowImage;

    public DialogBox(short width, short height) {
        this((byte) 0, (byte) 0, (byte) 0, width, height);
    }

    private DialogBox(byte leadingSpace, byte trailingSpace, byte styleLimit, short width, short height) {
        this.leftStyleLimit = styleLimit;
        this.boxWidth = width;
        this.boxHeight = height;
    }

    // Text format: "<pageCount>#<alignment><page text>#<alignment><page text>..."
    public final void setText(String text) {
        // Example: "2#0Hi#1Bye" gives pages "Hi" and "Bye" with codes 0 and 1; mark points at each
        // code digit, so a page starts one character after it.
        int mark = 0;
        byte page = 0;
        this.pageIndex = 0;
        this.firstLine = 0;
        this.pages = null;
        this.alignments = null;

        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '#') {
                if (mark == 0) {
                    this.pages = new String[Integer.valueOf(text.substring(0, i)).intValue()];
                    this.alignments = new byte[Integer.valueOf(text.substring(0, i)).intValue()];
                    this.alignments[page] = (byte) Integer.valueOf(String.valueOf(text.charAt(i + 1))).intValue();
                    mark = i + 1;
                } else {
                    this.pages[page] = text.substring(mark + 1, i);
                    this.alignments[page + 1] = (byte) Integer.valueOf(String.valueOf(text.charAt(i + 1))).intValue();
                    mark = i + 1;
                    ++page;
                }
            }
        }

        this.pages[page] = text.substring(mark + 1, text.length());
        this.wrapLines(this.pages[0]);
        this.active = true;
    }

    private void wrapLines(final String text) {
        int start = 0;
        int i = 0;
        int lastBreak = -1;
        int column = 1;
        this.lineCount = 0;
        if (this.lines == null) {
            // The line buffer starts at 20 lines and is reused; longer pages grow it below.
            this.lines = new String[20];
        }

        while (i < text.length()) {
            if (text.charAt(i) == ' ' || text.charAt(i) == '\n') {
                lastBreak = i;
            }

            // Each character is counted as 8 pixels wide. A break falls back to the last space or
            // newline; a word with no such break since the line start is cut where it overflows.
            if (text.charAt(i) == '\n' || column * 8 > Constants.screenWidth - 2 * this.margin - leftArrowImage.offset.x) {
                // With no break since start, the line is cut at i; otherwise it ends before the
                // break character, which the next line skips.
                this.lines[this.lineCount] = text.substring(start, lastBreak < start ? i : lastBreak);
                start = lastBreak < start ? i : lastBreak + 1;
                i = start;
                column = 0;
                // The buffer grows when the next index would be the last slot, so lines[lineCount]
                // always has room, including for the final line below.
                if (this.lineCount + 1 == this.lines.length) {
                    String[] grown = new String[this.lines.length + 20];
                    System.arraycopy(this.lines, 0, grown, 0, this.lines.length);
                    this.lines = grown;
                }
                ++this.lineCount;
            }

            ++i;
            ++column;
        }

        // The rest after the last break becomes line lineCount, so even an empty page yields one
        // empty line.
        this.lines[this.lineCount] = text.substring(start, text.length());
    }

    public final boolean advance() {
        this.firstLine += this.visibleLines + 1;
        if (this.firstLine > this.lineCount) {
            ++this.pageIndex;
            // Past the last page the box closes, and false tells the caller the dialog has
            // finished.
            if (this.pageIndex >= this.pages.length) {
                this.active = false;
                this.pageIndex = 0;
                System.gc();
                return false;
            }

            this.firstLine = 0;
            this.wrapLines(this.pages[this.pageIndex]);
        }

        return true;
    }

    public final void draw(Graphics g) {
        if (!this.active) {
            return;
        }

        // Clips to the box at the screen origin; subtracting the translation undoes any earlier
        // translate.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), this.boxWidth, this.boxHeight);
        int lastRow;
        if (this.lineCount >= this.visibleLines) {
            if (this.firstLine + this.visibleLines >= this.lineCount) {
                lastRow = this.lineCount - this.firstLine;
            } else {
                lastRow = this.visibleLines;
            }
        } else {
            lastRow = this.lineCount;
        }

        int textShift = leftArrowImage.offset.x;
        // Code 0 puts the arrow at the bottom-left and shifts the text right by the arrow offset;
        // other codes move the arrow to the right edge and shift the text left.
        if (this.alignments[this.pageIndex] == 0) {
            leftArrowImage.paint(g, -g.getTranslateX(), -g.getTranslateY() + this.boxHeight - leftArrowImage.size.y - GameHost.renderer.glyphSize.y - 2, (byte) 0);
        } else {
            textShift = -textShift;
            if (this.alignments[this.pageIndex] < this.leftStyleLimit) {
                leftArrowImage.paint(g, -g.getTranslateX() + this.boxWidth - leftArrowImage.size.x, -g.getTranslateY() + this.boxHeight - leftArrowImage.size.y - GameHost.renderer.glyphSize.y - 2, this.alignments[this.pageIndex]);
            } else {
                rightArrowImage.paint(g, -g.getTranslateX() + this.boxWidth - rightArrowImage.size.x, -g.getTranslateY() + this.boxHeight - rightArrowImage.size.y - GameHost.renderer.glyphSize.y - 2, (byte) 0);
            }
        }

        for (byte row = 0; row <= lastRow; ++row) {
            GameHost.renderer.drawMultiline(g, this.lines[row + this.firstLine], -g.getTranslateX() + textShift + this.boxWidth / 2 - 5, -g.getTranslateY() + this.boxHeight - 35 + row * 11 - GameHost.renderer.glyphSize.y, (byte) 1);
        }

    }
}
