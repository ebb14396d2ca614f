/*
 * Covers the helpers under the game: Timer pausing and restarting, RmsStore padding and missing
 * records, StringTable wrapping, a long multi-line draw, and DialogBox paging and the splitting of
 * over-long words.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RulesTest extends GameTestBase
{
	@Test
	public void timerIgnoresPausedTimeAndRestartsWhenItExpires() throws Exception
	{
		Timer timer = new Timer(100);
		// The 150 ms spent paused do not count, so right after resume the 100 ms have not run out.
		timer.pause();
		Thread.sleep(150);
		assertFalse(timer.isExpired());
		timer.resume();
		assertFalse(timer.isExpired());
		Thread.sleep(150);
		assertTrue(timer.isExpired());
		// isExpired returns true once and restarts the timer, so the very next call is false.
		assertFalse(timer.isExpired());
	}

	@Test
	public void storePadsMissingRecordsAndReadsMissingOnesAsErrors() throws Exception
	{
		RmsStore store = new RmsStore("x");
		// Setting record 5 in an empty store pads ids 1..4 with null records.
		store.setByte(5, (byte)7);
		assertEquals(5, store.getRecordCount());
		assertEquals(7, store.readByte(5));
		RecordStore raw = RecordStore.openRecordStore("x", false);
		for (int id = 1; id <= 4; id++)
			assertNull(raw.getRecord(id));
		// A record past the end reads as -1 for a byte and false for a boolean.
		assertEquals(-1, store.readByte(6));
		assertFalse(store.readBoolean(6));
	}

	@Test
	public void textWrapsAtTheWidth() throws Exception
	{
		startGame();
		// string 20 is "all coins found"; every glyph is 8 pixels wide
		assertArrayEquals(new String[] {"all coins found"}, StringTable.getWrappedLines(200, 20));
		// With 8-pixel glyphs, 80 pixels hold 10 characters, so "all coins" (9) fits and " found"
		// goes to the next line; 40 pixels hold 5, so each word takes its own line.
		assertArrayEquals(new String[] {"all coins", "found"}, StringTable.getWrappedLines(80, 20));
		assertArrayEquals(new String[] {"all", "coins", "found"}, StringTable.getWrappedLines(40, 20));
		Method wrap = StringTable.class.getDeclaredMethod("wrapText", String.class, int.class);
		wrap.setAccessible(true);
		// A blank line is kept as a "\n" entry, and a space after a break stays at the start of
		// the next line.
		assertArrayEquals(new String[] {"ab", "\n", "cd"}, (String[])wrap.invoke(null, "ab\n\ncd", 80));
		assertArrayEquals(new String[] {"ab", " cd"}, (String[])wrap.invoke(null, "ab\n cd", 80));
		// more than 127 characters on one line
		GameHost.renderer.drawMultiline(Image.createImage(8, 8).getGraphics(), new String(new char[130]).replace('\0', 'a'), 0, 0, (byte)4);
	}

	@Test
	public void dialogBoxTurnsPagesAndClosesAfterTheLast() throws Exception
	{
		startGame();
		DialogBox box = new DialogBox((short)176, (short)208);
		box.setText("2#0first#1second");
		assertTrue(box.active);
		assertEquals("first", box.lines[0]);
		assertTrue(box.advance());
		assertEquals(1, box.pageIndex);
		assertEquals("second", box.lines[0]);
		assertFalse(box.advance());
		assertFalse(box.active);
		// a word longer than a line is cut where it overflows
		String word = new String(new char[40]).replace('\0', 'x');
		// The 40-character word is wider than a line, so it is cut across the following lines;
		// joined, they give back the whole word.
		box.setText("1#0ab " + word);
		assertEquals("ab", box.lines[0]);
		String rest = "";
		for (int i = 1; i <= box.lineCount; i++)
			rest += box.lines[i];
		assertEquals(word, rest);
	}
}
