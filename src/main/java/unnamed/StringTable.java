/*
 * Serves strings from the resource /s, where each entry ends with a form feed. On the first lookup
 * the resource is scanned twice: once to count terminators and once to record where each entry
 * starts. Every lookup then reopens the stream, skips to that offset and reads up to the next form
 * feed. getWrappedLines splits a fetched string into display lines using the renderer's width
 * measure. Midlet.instance must be set before the first call, because the resource is opened
 * through its class.
 */
package unnamed;

import java.io.InputStream;

import oliver.Midlet;

public final class StringTable {
  /**
   * offsets[n] is the byte offset where entry n starts; it is filled on first use and kept for the
   * rest of the run.
   */
  private static int[] offsets;

  public static String getString(int id) {
    // getWrappedLines needs a non-negative id, since wrapText reads from the returned text.
    if (id < 0) {
      return null;
    }
    if (offsets == null) {
      loadOffsets();
    }
    int offset = offsets[id];
    StringBuffer buf = new StringBuffer();
    try {
      InputStream stream = Midlet.instance.getClass().getResourceAsStream("/s");
      // Each byte read becomes one char, and the form feed itself is left out of the result.
      stream.skip(offset);
      for (char ch = (char)stream.read(); ch != '\f'; ch = (char)stream.read()) {
        buf.append(ch);
      }
      stream.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return buf.toString();
  }

  private static void loadOffsets() {
    try {
      int strCount = 0;
      InputStream stream = Midlet.instance.getClass().getResourceAsStream("/s");
      for (byte ch = (byte)stream.read(); ch != -1; ch = (byte)stream.read()) {
        if (ch == '\f') {
          strCount++;
        }
      }
      stream.close();

      stream = Midlet.instance.getClass().getResourceAsStream("/s");
      offsets = new int[strCount + 1];
      int charPos = 0;
      int offsetPos = 0;
      // A form feed at byte p starts the next entry at p + 1. For ab, form feed, cd, form feed,
      // offsets[0] is 0 and offsets[1] is 3.
      offsets[offsetPos] = 0;
      for (byte ch = (byte)stream.read(); ch != -1; ch = (byte)stream.read()) {
        if (ch == '\f' && offsetPos < strCount - 1) {
          offsetPos++;
          offsets[offsetPos] = charPos + 1;
        }
        charPos++;
      }
      stream.close();

    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String[] getWrappedLines(int width, int id) {
    return wrapText(getString(id), width);
  }

  /**
   * Two passes use the same break rules: the first only counts lines to size the array and the
   * second fills it, so any rule change must be made in both.
   */
  private static String[] wrapText(String text, int width) {
    // count lines
    int lineCount = 1;
    int lastSpacePos = 0;
    int strStart = 0;
    for (int pos = 0; pos < text.length(); pos++) {
      char ch = text.charAt(pos);
      if (ch == '\n') {
        // A newline ends the line; if that line already measures at least width, it is split at
        // the last space and counts as two.
        if ((strStart < (pos - 1)) && (GameHost.renderer.measureWidth(text.substring(strStart, pos)) >= width)) {
          strStart = pos + 1;
          lastSpacePos = strStart;
          lineCount += 2;
        }
        else {
          strStart = pos + 1;
          lastSpacePos = strStart;
          lineCount++;
        }
      }
      else if (ch == ' ') {
        // When the text from strStart to just before this space reaches width, the line breaks at
        // the previous space and the next line starts after it.
        if (GameHost.renderer.measureWidth(text.substring(strStart, Math.max(strStart, pos - 1))) >= width) {
          strStart = lastSpacePos + 1;
          lineCount++;
        }
        lastSpacePos = pos;
      }
    }
    // The remaining tail gets one extra line only if it is too wide and contains a space after
    // strStart to split at.
    if ((GameHost.renderer.measureWidth(text.substring(strStart, text.length())) >= width) && (strStart < lastSpacePos)) {
      lineCount++;
    }

    // wrap lines
    strStart = 0;
    lastSpacePos = 0;
    int lineIndex = 0;
    String[] lines = new String[lineCount];
    for (int pos = 0; pos < text.length(); pos++) {
      char ch = text.charAt(pos);
      if (ch == '\n') {
        if ((strStart < (pos - 1)) && (GameHost.renderer.measureWidth(text.substring(strStart, pos)) >= width)) {
          lines[lineIndex++] = text.substring(strStart, lastSpacePos);
          lines[lineIndex++] = text.substring(lastSpacePos + 1, pos);
          lastSpacePos = strStart = pos + 1;
        }
        else if (strStart >= (pos - 1))
        {
          // A newline directly at the start of a line is stored as a line holding only the newline
          // character, marking a blank line.
          lastSpacePos = strStart = pos + 1;
          lines[lineIndex++] = "\n";
        }
        else {
          lines[lineIndex++] = text.substring(strStart, pos);
          lastSpacePos = strStart = pos + 1;
        }
      }
      else if (ch == ' ') {
        if (GameHost.renderer.measureWidth(text.substring(strStart, Math.max(strStart, pos - 1))) >= width) {
          lines[lineIndex++] = text.substring(strStart, lastSpacePos);
          strStart = lastSpacePos + 1;
        }
        lastSpacePos = pos;
      }
    }

    // Mirrors the counting pass: the tail is split at its last space when too wide, otherwise it
    // fills the final slot.
    if ((GameHost.renderer.measureWidth(text.substring(strStart, text.length())) >= width) && (strStart < lastSpacePos)) {
      lines[lineIndex++] = text.substring(strStart, lastSpacePos);
      lines[lineIndex] = text.substring(lastSpacePos + 1, text.length());
    }
    else {
      lines[lineIndex] = text.substring(strStart, text.length());
    }

    return lines;
  }
}
