/*
 * Loads indexed-colour frames from packed resources and wraps each one in a PngEncoder. The
 * constructor reads the optional .idx table of per-sheet frame bounds. loadFrames sorts the
 * requested frames ascending. It then either reads them all from the single resource through
 * readFrames, or splits them by sheet and calls readFramesFromSheet once per sheet, and finally
 * puts the results back in request order. Both readers decode into the shared width, height,
 * transparentIndex, palette and pixels fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class FrameLoader {
    /**
     * Base resource path: readFrames reads it as is, the bound table adds ".idx", and each sheet
     * appends its decimal sheet index.
     */
    public String resourceName;
    /**
     * This loader's sheet bounds; it stays null when no ".idx" resource could be read.
     */
    public int[] indexTable;
    /**
     * Decode scratch shared by both readers; after each distinct frame these hold its data, and a
     * repeated frame in the sorted list reuses the same arrays.
     */
    private int width;
    private int height;
    private int transparentIndex;
    private byte[] pixels;
    private byte[] palette;

    public FrameLoader(String animResourceName) {
        this.resourceName = animResourceName;

        try {
            // The ".idx" file holds a count byte followed by 16-bit upper frame bounds, one per sheet.
            InputStream in = getClass().getResourceAsStream(this.resourceName + ".idx");
            // indexTable[i] is the highest frame number held by sheet i, so the bounds are
            // expected to ascend: with 99 and 199, frames 0-99 sit in sheet 0 and 100-199 in sheet
            // 1.
            int sheetCount = in.read() & 0xFF;
            indexTable = new int[sheetCount];
            for (int i = 0; i < sheetCount; i++) {
                indexTable[i] = (in.read() << 8) + (in.read() & 0xFF);
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Takes parallel arrays of frame numbers and palette variants and returns the encoders in the
     * same positions, or null when nothing was read. The loop indices are bytes, so a request is
     * expected to hold at most 127 frames.
     */
    public final PngEncoder[] loadFrames(int[] frames, byte[] palettes) {
        PngEncoder[] encoders = new PngEncoder[0];
        int length = frames.length;
        byte[] frameOrder = new byte[length];
        boolean[] usedSlots = new boolean[length];
        int[] preparedFrames = new int[length];
        byte[] preparedPalettes = new byte[length];
        byte writeIndex = 0;
        int candidateFrame = -1;
        byte candidateOrder = -1;

        byte i;
        for (i = 0; i < length; i++) {
            usedSlots[i] = false;
        }

        // Sort the requested frames ascending, remembering each one's original position.
        for (i = 0; i < length; i++) {
            // Selection sort: each pass picks the smallest unused frame that is not below the last
            // one chosen. With ties, the later index wins, and the already chosen duplicate is
            // skipped by usedSlots.
            for (byte j = 0; j < length; j++) {
                if (!usedSlots[j]) {
                    if (writeIndex > 0) {
                        if (frames[j] >= preparedFrames[writeIndex - 1] && (candidateFrame == -1 || frames[j] <= candidateFrame)) {
                            candidateFrame = frames[j];
                            candidateOrder = j;
                        }
                    } else if (candidateFrame == -1 || frames[j] <= candidateFrame) {
                        candidateFrame = frames[j];
                        candidateOrder = j;
                    }
                }
            }
            // Example: frames 7, 3, 7 give preparedFrames 3, 7, 7 and frameOrder 1, 2, 0;
            // frameOrder[k] is the request position of the k-th smallest frame.
            frameOrder[writeIndex] = candidateOrder;
            // Ascending order lets the readers seek only forward through the header table, and it
            // places all frames of one sheet next to each other.
            preparedFrames[writeIndex] = frames[candidateOrder];
            preparedPalettes[writeIndex] = palettes[candidateOrder];
            usedSlots[candidateOrder] = true;
            candidateFrame = -1;
            candidateOrder = -1;
            writeIndex = (byte) (writeIndex + 1);
        }

        int groupCount = 0;
        int count;
        if (indexTable != null) {
            int[][] sheetGroups = new int[0][];
            int[] missingFrames = new int[0];
            int sheetCount = indexTable.length;

            // Each sorted frame goes to the first sheet whose bound is not below it, or to
            // missingFrames when it exceeds every bound.
            for (i = 0; i < length; i++) {
                byte matchedSheet = -1;
                byte j;
                for (j = 0; j < sheetCount; j++) {
                    if (preparedFrames[i] <= indexTable[j]) {
                        matchedSheet = j;
                        break;
                    }
                }

                if (matchedSheet > -1) {
                    j = 0;
                    // j is reused here as a found flag, and grouped holds the matching group
                    // index.
                    byte grouped = -1;

                    byte group;
                    for (group = 0; group < groupCount; group++) {
                        if (sheetGroups[group].length > 0 && sheetGroups[group][0] == matchedSheet) {
                            j = 1;
                            grouped = group;
                            break;
                        }
                    }

                    if (j != 0) {
                        int[] extendedGroup = new int[sheetGroups[grouped].length + 1];
                        System.arraycopy(sheetGroups[grouped], 0, extendedGroup, 0, sheetGroups[grouped].length);
                        extendedGroup[sheetGroups[grouped].length] = i;
                        sheetGroups[grouped] = extendedGroup;
                    } else {
                        // A new group starts as {sheet, position}. Example: bounds 99 and 199 with
                        // sorted frames 5, 120, 150, 250 give groups {0, 0} and {1, 1, 2}, and
                        // position 3 goes to missingFrames.
                        int[][] extendedGroups = new int[sheetGroups.length + 1][0];
                        int[] newGroup = new int[2];
                        newGroup[0] = matchedSheet;
                        newGroup[1] = i;

                        for (group = 0; group < groupCount; group++) {
                            extendedGroups[group] = sheetGroups[group];
                        }

                        extendedGroups[groupCount] = newGroup;
                        sheetGroups = extendedGroups;
                        groupCount++;
                    }
                } else {
                    int[] extendedMissing = new int[missingFrames.length + 1];
                    System.arraycopy(missingFrames, 0, extendedMissing, 0, missingFrames.length);
                    extendedMissing[missingFrames.length] = i;
                    missingFrames = extendedMissing;
                }
            }

            if (groupCount > 0) {
                for (int group = 0; group < groupCount; group++) {
                    // With sorted frames and ascending bounds, a group's positions are
                    // consecutive, so one arraycopy from its first position takes them all; group
                    // {1, 1, 2} copies frames 120 and 150.
                    int[] groupedFrames = new int[sheetGroups[group].length - 1];
                    byte[] groupedPalettes = new byte[sheetGroups[group].length - 1];
                    System.arraycopy(preparedFrames, sheetGroups[group][1], groupedFrames, 0, groupedFrames.length);
                    System.arraycopy(preparedPalettes, sheetGroups[group][1], groupedPalettes, 0, groupedPalettes.length);
                    // Copies are passed because readFramesFromSheet rewrites frame numbers and
                    // palette indices in place, which leaves preparedFrames and preparedPalettes
                    // unchanged.
                    PngEncoder[] groupedEncoders = this.readFramesFromSheet((byte) sheetGroups[group][0], groupedFrames, groupedPalettes);
                    // A sheet that loads fewer frames, or none, still fills its group's slots, with
                    // nulls, so the later groups stay in place.
                    PngEncoder[] mergedEncoders = new PngEncoder[encoders.length + groupedFrames.length];
                    System.arraycopy(encoders, 0, mergedEncoders, 0, encoders.length);
                    if (groupedEncoders != null)
                        System.arraycopy(groupedEncoders, 0, mergedEncoders, encoders.length, groupedEncoders.length);
                    encoders = mergedEncoders;
                }
            }

            // Missing frames sort after every grouped one, so padding the end with nulls keeps
            // each encoder at its sorted position.
            if ((count = missingFrames.length) > 0) {
                PngEncoder[] mergedEncoders = new PngEncoder[encoders.length + count];
                System.arraycopy(encoders, 0, mergedEncoders, 0, encoders.length);
                encoders = mergedEncoders;
            }
        } else {
            // Without a table, every frame comes from the one resource using absolute frame
            // numbers.
            encoders = this.readFrames(preparedFrames, preparedPalettes);
        }

        // The result is indexed by frameOrder and sized to the request, so frames that a read
        // stopped short of stay null.
        if (encoders != null && encoders.length != 0) {
            count = encoders.length;
            PngEncoder[] orderedEncoders = new PngEncoder[length];

            for (int k = 0; k < count; k++) {
                // Example: the encoders for sorted frames 3, 7, 7 with frameOrder 1, 2, 0 land at
                // request positions 1, 2 and 0.
                orderedEncoders[frameOrder[k]] = encoders[k];
            }

            return orderedEncoders;
        } else {
            return null;
        }
    }

    private final PngEncoder[] readFrames(int[] frames, byte[] palettes) {
        PngEncoder[] encoders = new PngEncoder[0];
        int frameCount = frames.length;
        int filePos = 0;

        DataInputStream in = null;
        try {
            in = new DataInputStream(this.getClass().getResourceAsStream(this.resourceName));
            // The first three bytes are skipped; header entries and palette offsets are counted
            // from the byte after them, which is where filePos 0 sits.
            in.read();
            in.read();
            in.read();
            short[] paletteCounts = new short[frameCount];
            short[] paletteColors = new short[frameCount];
            int[] paletteOffsets = new int[frameCount];
            int[] bytesOffsets = new int[frameCount];

            // Each frame has an 8-byte header entry in the table.
            int idx;
            for (idx = 0; idx < frames.length; idx++) {
                if (idx > 0) {
                    // A repeated frame copies the previous entry, since the stream cannot move
                    // back to reread it.
                    if (frames[idx] == frames[idx - 1]) {
                        paletteCounts[idx] = paletteCounts[idx - 1];
                        paletteColors[idx] = paletteColors[idx - 1];
                        paletteOffsets[idx] = paletteOffsets[idx - 1];
                        bytesOffsets[idx] = bytesOffsets[idx - 1];
                    } else {
                        // filePos is the offset just past the last entry read, so after entry 2
                        // (filePos 24) frame 5 skips 16 bytes.
                        in.skip(frames[idx] * 8 - filePos);
                        // Entry layout: palette count byte, colour count byte, then two 3-byte
                        // big-endian offsets, the first locating the frame's palette block.
                        paletteCounts[idx] = (short) in.read();
                        paletteColors[idx] = (short) in.read();
                        paletteOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                        bytesOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                        filePos = (frames[idx] + 1) * 8;
                    }
                } else {
                    in.skip(frames[idx] * 8 - filePos);
                    paletteCounts[idx] = (short) in.read();
                    paletteColors[idx] = (short) in.read();
                    paletteOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                    bytesOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                    filePos = (frames[idx] + 1) * 8;
                }
            }

            for (idx = 0; idx < frameCount; idx++) {
                if (idx == 0 || (idx > 0 && frames[idx] != frames[idx - 1])) {
                    // An out-of-range variant falls back to 0: with a palette count of 3, a
                    // request for variant 5 reads variant 0.
                    if (palettes[idx] >= paletteCounts[idx]) {
                        palettes[idx] = 0;
                    }

                    // filePos marks the end of the header table or of the previous frame's pixels,
                    // so this skip relies on each later frame's data lying further into the
                    // resource.
                    in.skip(paletteOffsets[idx] - filePos);
                    int pos = paletteOffsets[idx];
                    this.palette = new byte[paletteColors[idx] * 3];
                    this.transparentIndex = (byte) in.read();
                    ++pos;
                    // Each palette variant occupies colours*3 bytes plus one extra byte. With 16
                    // colours, variant 2 starts 2*49=98 bytes past the transparency byte.
                    in.skip(palettes[idx] * (this.palette.length + 1));
                    pos += palettes[idx] * (this.palette.length + 1);
                    byte[] palette = new byte[this.palette.length];
                    in.readFully(palette);
                    this.palette = palette;
                    pos += this.palette.length;
                    // Width and height are 16-bit big-endian, and the pixel block holds one
                    // palette index byte per pixel, width times height bytes.
                    this.width = (in.read() & 255) * 256 + (in.read() & 255);
                    pos += 2;
                    this.height = (in.read() & 255) * 256 + (in.read() & 255);
                    pos += 2;
                    byte[] pixels = new byte[this.width * this.height];
                    in.readFully(pixels);
                    this.pixels = pixels;
                    pos += this.pixels.length;
                    // filePos is kept in step with every byte consumed, so the next frame's skip
                    // is exact.
                    filePos = pos;
                    PngEncoder[] encodersCopy = new PngEncoder[encoders.length + 1];
                    System.arraycopy(encoders, 0, encodersCopy, 0, encoders.length);
                    encodersCopy[encoders.length] = new PngEncoder(this.pixels, this.width, this.height, this.palette, this.transparentIndex);
                    encoders = encodersCopy;
                } else {
                    // A repeated frame gets a new encoder over the previous frame's pixels and
                    // palette, so its own palette variant is not decoded.
                    PngEncoder[] encodersCopy = new PngEncoder[encoders.length + 1];
                    System.arraycopy(encoders, 0, encodersCopy, 0, encoders.length);
                    encodersCopy[encoders.length] = new PngEncoder(this.pixels, this.width, this.height, this.palette, this.transparentIndex);
                    encoders = encodersCopy;
                }
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        // An empty result becomes null, which loadFrames treats as nothing loaded.
        if (encoders.length == 0) {
            encoders = null;
        }

        return encoders;
    }

    /**
     * Same decoding as readFrames, but from one sheet resource and with frame numbers local to
     * that sheet.
     */
    private final PngEncoder[] readFramesFromSheet(byte sheetIndex, int[] frames, byte[] palettes) {
        PngEncoder[] encoders = new PngEncoder[0];
        int frameCount = frames.length;
        int filePos = 0;
        // Make frame numbers relative to the start of this sheet.
        if (sheetIndex > 0) {
            for (int i = 0; i < frameCount; i++) {
                // Example: with bounds 99 and 199, sheet 1 starts at frame 100, so frame 120
                // becomes entry 20.
                frames[i] -= indexTable[sheetIndex - 1] + 1;
            }
        }

        DataInputStream in = null;
        try {
            in = new DataInputStream(this.getClass().getResourceAsStream(this.resourceName + sheetIndex));
            in.read();
            in.read();
            in.read();
            short[] paletteCounts = new short[frameCount];
            short[] paletteColors = new short[frameCount];
            int[] paletteOffsets = new int[frameCount];
            int[] bytesOffsets = new int[frameCount];

            int idx;
            for (idx = 0; idx < frames.length; idx++) {
                if (idx > 0) {
                    if (frames[idx] == frames[idx - 1]) {
                        paletteCounts[idx] = paletteCounts[idx - 1];
                        paletteColors[idx] = paletteColors[idx - 1];
                        paletteOffsets[idx] = paletteOffsets[idx - 1];
                        bytesOffsets[idx] = bytesOffsets[idx - 1];
                    } else {
                        in.skip(frames[idx] * 8 - filePos);
                        paletteCounts[idx] = (short) in.read();
                        paletteColors[idx] = (short) in.read();
                        paletteOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                        bytesOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                        filePos = (frames[idx] + 1) * 8;
                    }
                } else {
                    in.skip(frames[idx] * 8 - filePos);
                    paletteCounts[idx] = (short) in.read();
                    paletteColors[idx] = (short) in.read();
                    paletteOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                    bytesOffsets[idx] = (in.read() << 16) + (in.read() << 8) + (in.read() & 255);
                    filePos = (frames[idx] + 1) * 8;
                }
            }

            for (idx = 0; idx < frameCount; idx++) {
                if (idx == 0 || (idx > 0 && frames[idx] != frames[idx - 1])) {
                    // The first header byte is the palette count, as in readFrames.
                    if (palettes[idx] >= paletteCounts[idx]) {
                        palettes[idx] = 0;
                    }

                    in.skip(paletteOffsets[idx] - filePos);
                    int pos = paletteOffsets[idx];
                    // Each colour takes 3 bytes.
                    this.palette = new byte[paletteColors[idx] * 3];
                    this.transparentIndex = (byte) in.read();
                    ++pos;
                    in.skip(palettes[idx] * (this.palette.length + 1));
                    pos += palettes[idx] * (this.palette.length + 1);
                    byte[] palette = new byte[this.palette.length];
                    in.readFully(palette);
                    this.palette = palette;
                    pos += this.palette.length;
                    this.width = (in.read() & 255) * 256 + (in.read() & 255);
                    pos += 2;
                    this.height = (in.read() & 255) * 256 + (in.read() & 255);
                    pos += 2;
                    // This first array only sizes the read buffer; the field is then replaced by
                    // the filled copy.
                    this.pixels = new byte[this.width * this.height];
                    byte[] pixels = new byte[this.pixels.length];
                    in.readFully(pixels);
                    this.pixels = pixels;
                    pos += this.pixels.length;
                    filePos = pos;
                    PngEncoder[] encodersCopy = new PngEncoder[encoders.length + 1];
                    System.arraycopy(encoders, 0, encodersCopy, 0, encoders.length);
                    encodersCopy[encoders.length] = new PngEncoder(this.pixels, this.width, this.height, this.palette, this.transparentIndex);
                    encoders = encodersCopy;
                } else {
                    PngEncoder[] encodersCopy = new PngEncoder[encoders.length + 1];
                    System.arraycopy(encoders, 0, encodersCopy, 0, encoders.length);
                    encodersCopy[encoders.length] = new PngEncoder(this.pixels, this.width, this.height, this.palette, this.transparentIndex);
                    encoders = encodersCopy;
                }
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        if (encoders.length == 0) {
            encoders = null;
        }

        return encoders;
    }

    /**
     * Asks the VM to run the collector.
     */
    public static void collectGarbage() {
        System.gc();
    }
}
