package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FrameTest extends GameTestBase
{
	@Test
	public void framesDecodeAtTheirSizeRotatedScaledAndWithAFallbackPalette() throws Exception
	{
		startGame();
		Image plain = new ImageStrip(new FrameLoader("/i"), new int[] {12}, new byte[1]).frames[0];
		assertEquals(44, plain.getWidth());
		assertEquals(8, plain.getHeight());
		// The bottom-right pixel checks that the whole frame was decoded, not just its top rows.
		assertEquals(0xE02040, rgb(plain, 43, 7));
		// frame 3 is 64x16, 12 is 44x8, 4 is 16x16 with one palette, so palette 1 falls back to 0
		Image[] f = new ImageStrip(new FrameLoader("/i"), new int[] {3, 12, 4}, new byte[] {0, 0, 1}, new byte[] {3, -1, -1}, new byte[] {1, 2, 1}).frames;
		assertEquals(16, f[0].getWidth());
		assertEquals(64, f[0].getHeight());
		assertEquals(0xFFD000, rgb(f[0], 15, 63));
		assertEquals(88, f[1].getWidth());
		assertEquals(16, f[1].getHeight());
		assertEquals(0xE02040, rgb(f[1], 87, 15));
		assertEquals(16, f[2].getWidth());
		assertEquals(16, f[2].getHeight());
		assertEquals(0xFFE040, rgb(f[2], 15, 15));
		// a missing frame file loads nothing
		assertNull(new FrameLoader("/none").loadFrames(new int[] {0}, new byte[1]));
		// f.idx names one sheet, of frames 0..99, whose file is missing: its frames stay empty
		assertArrayEquals(new PngEncoder[2], new FrameLoader("/f").loadFrames(new int[] {1, 2}, new byte[2]));
		// a loader made after it still reads its own file, which has no sheets
		assertEquals(44, new ImageStrip(new FrameLoader("/i"), new int[] {12}, new byte[1]).frames[0].getWidth());
	}
}
