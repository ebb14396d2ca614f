/*
 * Drives stage 3 frame by frame from a spike landing through the red and black flash to state 8,
 * then to the game-over text and back to the map.
 */
package unnamed;

import static org.junit.Assert.*;

import oliver.Midlet;

import org.junit.Test;

public class DeathTest extends GameTestBase
{
	@Test
	public void spikesKillTheFlashAndFallPlayThenGameOverLeadsToTheMap() throws Exception
	{
		startStage(3);
		WalkingEnemy player = GameLevel.world.player;
		// above the spikes in columns 9 and 10 of stage 3
		player.position.x = 9 * 16;
		player.position.y = 8 * 16;
		// Polls at most 20 frames for the landing to leave state 0.
		for (int i = 0; i < 20 && Midlet.flags == 0; i++)
			frames(1);
		assertEquals(5, Midlet.flags);
		assertEquals(1, GameLevel.deathStep);
		// Two paints in a row show black and then red at the same pixel, which is the flash
		// alternating.
		assertEquals(0x000000, rgb(paint(), 5, 5));
		assertEquals(0xFF0000, rgb(paint(), 5, 5));
		frames(13);
		assertEquals(5, Midlet.flags);
		frames(1);
		assertEquals(8, Midlet.flags);
		for (int i = 0; i < 100 && (Byte)field(screen, "screen") == 4; i++)
		{
			frames(1);
			// The sleep gives the death animator's wall-clock timer time to expire; frames alone
			// would not advance it.
			Thread.sleep(20);
		}
		assertEquals((byte)2, field(screen, "screen"));
		assertEquals("game over.", ((DialogBox)field(screen, "textBox")).lines[0]);
		press(FIRE);
		assertEquals((byte)3, field(screen, "screen"));
	}
}
