/*
 * Starts the game and checks the shared state set up on the way to the main menu: the canvas, the
 * screen width, the image frames, the renderer, the string table, sound players 5 to 13 and the
 * unlocked level. It then samples pixels from a painted frame.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends GameTestBase
{
	@Test
	public void startShowsTheMainMenuWithImagesStringsAndSounds() throws Exception
	{
		startGame();
		assertSame(screen, GameScreen.canvas);
		assertEquals(176, Constants.screenWidth);
		assertEquals(110, Globals.originY);
		assertEquals(15, GameScreen.assets.imageStrip.frames.length);
		assertNotNull(GameHost.renderer);
		assertEquals("play", StringTable.getString(0));
		for (int id = 5; id <= 13; id++)
			assertNotNull("sound " + id, Device.sound.players[id]);
		// A fresh start leaves only stage 1 unlocked.
		assertEquals(1, GameScreen.unlockedLevel);
		Image shown = paint();
		// the menu panel is drawn in the middle of a black screen
		assertEquals(0, rgb(shown, 2, 2));
		assertTrue(rgb(shown, 20, Constants.centerY) != 0);
	}
}
