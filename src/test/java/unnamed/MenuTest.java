/*
 * Walks the main menu with raw key presses: the selection wraps, the sound and vibration items
 * toggle and write to RMS, and the help text pages through before returning to the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import oliver.Midlet;

import org.junit.Test;

public class MenuTest extends GameTestBase
{
	@Test
	public void menuMovesTogglesSoundAndVibrationAndShowsHelp() throws Exception
	{
		startGame();
		SelectionBox menu = (SelectionBox)field(screen, "mainMenu");
		// UP from the first item wraps to the last one, index 4; the two DOWN presses then wrap to
		// 0 and move to 1.
		press(UP);
		assertEquals(4, menu.selectedIndex);
		press(DOWN);
		press(DOWN);
		assertEquals(1, menu.selectedIndex);
		press(FIRE);
		assertFalse(Device.sound.isEnabled());
		assertEquals("sound off", menu.items[1]);
		assertFalse(new RmsStore("levels").readBoolean(10));
		press(FIRE);
		assertTrue(Device.sound.isEnabled());
		assertEquals("sound on", menu.items[1]);
		assertTrue(new RmsStore("levels").readBoolean(10));
		press(DOWN);
		press(FIRE);
		assertFalse(Midlet.device.vibrateEnabled);
		assertEquals("vibration off", menu.items[2]);
		// The vibration record is a boolean, and reading it as a byte gives 0 or 1.
		assertEquals(0, new RmsStore("levels").readByte(11));
		press(FIRE);
		assertTrue(Midlet.device.vibrateEnabled);
		assertEquals("vibration on", menu.items[2]);
		assertEquals(1, new RmsStore("levels").readByte(11));
		press(DOWN);
		press(FIRE);
		assertEquals((byte)2, field(screen, "screen"));
		DialogBox help = (DialogBox)field(screen, "textBox");
		assertEquals("left, right: walk", help.lines[0]);
		// Two FIRE presses reach page 2 and the third closes the box, leaving the menu's selection
		// on help (3).
		press(FIRE);
		press(FIRE);
		assertEquals(2, help.pageIndex);
		assertEquals((byte)2, field(screen, "screen"));
		press(FIRE);
		assertEquals((byte)0, field(screen, "screen"));
		assertEquals(3, menu.selectedIndex);
	}
}
