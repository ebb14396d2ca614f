/*
 * Builds a palette-indexed PNG in memory from one byte per pixel plus a palette byte array, then
 * decodes it with Image.createImage. scale and transform first rewrite pixels, width and height
 * (nearest-neighbour resize, mirrors and quarter turns). toImage writes the signature, a header
 * chunk, a palette chunk, an optional transparency chunk, one data chunk of stored deflate blocks
 * and a closing chunk. buffer, pos and chunkStart are static and shared by every instance, so
 * calls on different encoders must not interleave.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngEncoder {
  private static byte[] buffer;
  private static int[] crcTable;
  private static int pos;
  private static int chunkStart;
  private static int totalLength;
  /**
   * toImage copies only the first eight bytes; it writes the header chunk field by field instead.
   */
  private static final byte[] pngSignature = new byte[29];
  static {
    pngSignature[0] = (byte)-119;
    pngSignature[1] = (byte)80;
    pngSignature[2] = (byte)78;
    pngSignature[3] = (byte)71;
    pngSignature[4] = (byte)13;
    pngSignature[5] = (byte)10;
    pngSignature[6] = (byte)26;
    pngSignature[7] = (byte)10;
    pngSignature[11] = (byte)13;
    pngSignature[12] = (byte)73;
    pngSignature[13] = (byte)72;
    pngSignature[14] = (byte)68;
    pngSignature[15] = (byte)82;
    pngSignature[24] = (byte)8;
    pngSignature[25] = (byte)3;
  }
  /**
   * Copied verbatim as the last chunk of every image.
   */
  private static final byte[] iendChunk = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

  public byte[] pixels;
  public byte[] palette;
  private int transparentIndex;
  public int width;
  public int height;

  public PngEncoder(byte[] pixels, int width, int height, byte[] palette, int transparentIndex) {
    setPixels(pixels, width, height);
    setPalette(palette, transparentIndex);
  }

  private void setPixels(byte[] pixels, int width, int height) {
    this.pixels = pixels;
    this.width = width;
    this.height = height;
  }

  private void setPalette(byte[] palette, int transparentIndex) {
    this.palette = palette;
    this.transparentIndex = transparentIndex;
  }

  public final void scale(int newWidth, int newHeight) {
    if ((width == newWidth) && (height == newHeight)) {
      return;
    }

    // Nearest-neighbour: each target pixel takes the source pixel at row*height/newHeight and
    // col*width/newWidth. Shrinking a width of 4 to 2 reads source columns 0 and 2.
    buffer = new byte[newWidth * newHeight];
    for (int row = 0; row < newHeight; row++) {
      int newRowStart = row * newWidth;
      int oldRowStart = row * height / newHeight * width;
      for (int col = 0; col < newWidth; col++) {
        buffer[newRowStart + col] = pixels[oldRowStart + (col * width / newWidth)];
      }
    }
    setPixels(buffer, newWidth, newHeight);
    buffer = null;
  }

  /**
   * Mode 0 mirrors each row, 1 reverses the row order and 2 does both. Modes 3 and 4 turn the
   * image a quarter turn and swap width and height. Mode -1 leaves pixels as they are.
   */
  public final void transform(byte mode) {
    pos = 0;
    buffer = new byte[pixels.length];
    switch (mode) {
      case -1:
        return;
      case 0:
        for (int row = 0; row < height; row++) {
          int scanLine = ((row + 1) * width) - 1;
          for (int pixelPos = 0; pixelPos < width; pixelPos++) {
            buffer[pos++] = pixels[scanLine--];
          }
        }
        break;
      case 1:
        for (int row = 0; row < height; row++) {
          int scanLine = (height - row - 1) * width;
          for (int pixelPos = 0; pixelPos < width; pixelPos++) {
            buffer[pos++] = pixels[scanLine++];
          }
        }
        break;
      case 2:
        for (int row = 0; row < height; row++) {
          int scanLine = ((height - row) * width) - 1;
          for (int pixelPos = 0; pixelPos < width; pixelPos++) {
            buffer[pos++] = pixels[scanLine--];
          }
        }
        break;
      case 3:
        int origWidth = width;
        width = height;
        height = origWidth;
        // scanLine is the start of the last source row. Each output row reads one source column
        // from bottom to top, a clockwise turn: the 3x2 image abc/def becomes 2x3 da/eb/fc.
        int scanLine = (width - 1) * height;
        for (int col = 0; col < height; col++) {
          for (int pixelPos = col + scanLine, row = 0; row < width; row++) {
            buffer[pos++] = pixels[pixelPos];
            pixelPos -= height;
          }
        }
        break;
      case 4:
        origWidth = width;
        width = height;
        height = origWidth;
        // Starts at the last source column and reads it top to bottom for the first output row, a
        // counter-clockwise turn: abc/def becomes cf/be/ad.
        scanLine = height - 1;
        for (int col = 0; col < height; col++) {
          for (int pixelPos = scanLine - col, row = 0; row < width; row++) {
            buffer[pos++] = pixels[pixelPos];
            pixelPos += height;
          }
        }
    }
    pixels = buffer;
    buffer = null;
  }

  public final Image toImage() {
    int adlerB = 0;
    int pixelIndex = 0;
    // Each row is preceded by a zero filter byte, so the raw data is (width + 1) * height bytes.
    int rawDataLength = (width + 1) * height;
    int paletteChunksSize = palette.length;
    if (transparentIndex > -1) {
      // The palette chunk adds 12 bytes of length, type and CRC around its data. The transparency
      // chunk adds another 12 plus transparentIndex + 1 entries, giving 25 + transparentIndex.
      paletteChunksSize += 25 + transparentIndex;
    }
    else {
      paletteChunksSize += 12;
    }
    int maxUncompressedBlockSize = 60000;
    // Stored blocks hold at most 60000 bytes, each behind a 5-byte header. The extra 6 are the two
    // zlib header bytes and the 4-byte checksum. A 10x10 image has 110 raw bytes, so 6 + 5 + 110 =
    // 121.
    int blockHeadersSize = 5 * ((rawDataLength / maxUncompressedBlockSize) + 1);
    int zlibTotalSize = 6 + blockHeadersSize + rawDataLength;
    // 33 covers the 8-byte signature plus the 25-byte header chunk; the two 12s are the data-chunk
    // overhead and the closing chunk.
    totalLength = 33 + paletteChunksSize + 12 + zlibTotalSize + 12;
    buffer = new byte[totalLength + 1];
    for (int pngIndex = 0; pngIndex < 8; pngIndex++) {
      buffer[pngIndex] = pngSignature[pngIndex];
    }
    pos = 8;

    writeInt(13L);
    writeInt(1229472850L);
    writeInt(width);
    writeInt(height);
    buffer[pos++] = (byte)8;
    buffer[pos++] = (byte)3;
    buffer[pos++] = 0;
    buffer[pos++] = 0;
    buffer[pos++] = 0;
    // The CRC covers the 4-byte type and 13 data bytes, starting at offset 12, after the signature
    // and the length.
    writeInt(crc(buffer, 12, 17));

    writeInt(palette.length);
    // chunkStart marks the type code, so the CRC spans type and data but not the length field.
    chunkStart = pos;
    writeInt(1347179589L);
    for (int i = 0; i < palette.length; i++) {
      buffer[pos++] = palette[i];
    }
    writeInt(crc(buffer, chunkStart, pos - chunkStart));

    // When transparentIndex is set, a transparency chunk marks the entries before it opaque and
    // that one fully transparent.
    if (transparentIndex > -1) {
      writeInt(transparentIndex + 1);
      chunkStart = pos;
      writeInt(1951551059L);
      for (int i = 0; i < transparentIndex; i++) {
        buffer[pos++] = -1;
      }
      buffer[pos++] = 0;
      writeInt(crc(buffer, chunkStart, pos - chunkStart));
    }

    int i = 0;
    int adlerA = 1;
    int blockSize = 0;
    boolean finalBlock = false;
    writeInt(zlibTotalSize);
    chunkStart = pos;
    writeInt(1229209940L);
    buffer[pos++] = 120;
    buffer[pos++] = -38;
    // stored (uncompressed) deflate blocks with a running Adler-32 checksum
    while (!finalBlock) {
      // rawDataLength drops by 60000 per full block, so the final block takes the remainder. i and
      // pixelIndex carry over between blocks, so one row may be split across two blocks.
      if (rawDataLength < maxUncompressedBlockSize) {
        blockSize = rawDataLength;
        finalBlock = true;
      }
      else {
        blockSize = maxUncompressedBlockSize;
        rawDataLength -= maxUncompressedBlockSize;
      }
      if (finalBlock) {
        buffer[pos++] = 1;
      }
      else {
        buffer[pos++] = 0;
      }
      // The block length is little-endian and is followed by its one's complement, as stored
      // deflate blocks require.
      buffer[pos++] = (byte)(blockSize & 255);
      buffer[pos++] = (byte)(blockSize >>> 8 & 255);
      buffer[pos] = (byte)~buffer[pos - 2];
      pos++;
      buffer[pos] = (byte)~buffer[pos - 2];
      pos++;
      for (int written = 0; (i < (width + 1) * height) && (written < blockSize); written++) {
        // i counts raw-data bytes; every (width + 1)th one is the filter byte, which adds 0 to A
        // but still feeds B.
        if ((i % (width + 1)) == 0) {
          buffer[pos++] = 0;
          adlerB = (adlerB + adlerA) % 65521;
          adlerA = (adlerA + 0) % 65521;

          i++;
        }
        else {
          if (written >= blockSize) {
            continue;
          }
          buffer[pos++] = pixels[pixelIndex++];
          adlerA = (adlerA + (buffer[pos - 1] & 255)) % 65521;
          adlerB = (adlerB + adlerA) % 65521;

          i++;
        }
      }
    }
    // B goes in the high 16 bits and A in the low 16, written big-endian after the data.
    writeInt(adlerB << 16 | adlerA);
    writeInt(crc(buffer, chunkStart, pos - chunkStart));

    for (i = 0; i < iendChunk.length; i++) {
      buffer[pos++] = iendChunk[i];
    }

    // Only the bytes up to pos are decoded, and the static buffer is released afterwards.
    Image png = Image.createImage(buffer, 0, pos);
    buffer = null;
    return png;
  }

  /**
   * Writes big-endian, so 300 becomes 00 00 01 2C.
   */
  private static void writeInt(long value) {
    byte v4 = (byte)(value & 255L);
    byte v3 = (byte)((value & 65280L) >> 8);
    byte v2 = (byte)((value & 16711680L) >> 16);
    byte v1 = (byte)((value & -16777216L) >> 24);
    buffer[pos++] = v1;
    buffer[pos++] = v2;
    buffer[pos++] = v3;
    buffer[pos++] = v4;
  }

  /**
   * Table-driven, bit-reflected CRC. The register starts at all ones and consumes one byte per
   * lookup; the inverted register is returned as an unsigned 32-bit value in a long.
   */
  private static final long crc(byte[] data, int offset, int length) {
    int n = -1;
    while (--length >= 0) {
      n = crcTable[(n ^ data[offset++]) & 255] ^ (n >>> 8);
    }
    return ~n & 0xFFFFFFFFL;
  }

  static {
    // Each entry is i shifted right eight times, XORing the constant whenever the dropped bit was
    // 1. Class initialization runs this before toImage can call crc.
    crcTable = new int[256];
    for (int i = 0; i < crcTable.length; i++) {
      int value = i;
      int bit = 8;
      while (--bit >= 0) {
        if ((value & 1) != 0) {
          value = -306674912 ^ (value >>> 1);
        }
        else {
          value >>>= 1;
        }
      }
      crcTable[i] = value;
    }
  }
}
