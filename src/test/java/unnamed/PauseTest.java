package unnamed;

import static org.junit.Assert.*;

import oliver.Midlet;

import org.junit.Test;

public class PauseTest extends GameTestBase
{
	@Test
	public void softKeyPausesWithTimersFrozenAndContinueResumes() throws Exception
	{
		GameLevel level = startStage(1);
		WalkingEnemy player = GameLevel.world.player;
		// Only pressed, not released: RIGHT stays held, so the player walks again after resuming.
		call("keyPressed", RIGHT);
		frames(2);
		press(SOFT_LEFT);
		// Flags 1 marks the pause. The stage's own timers are paused with it, so no time passes
		// for them.
		assertEquals(1, Midlet.flags);
		assertEquals((byte)1, field(screen, "screen"));
		assertTrue(GameScreen.paused);
		assertTrue(level.leftTimer.paused);
		int x = player.position.x;
		frames(10);
		assertEquals(x, player.position.x);
		// the host pausing the MIDlet keeps the pause menu
		Midlet.instance.pauseApp();
		assertEquals(1, Midlet.flags);
		press(FIRE);
		assertEquals(0, Midlet.flags);
		assertEquals((byte)4, field(screen, "screen"));
		frames(10);
		assertTrue(player.position.x > x);
		// quitting from the pause menu leaves the stage unpaused and shows the main menu
		press(SOFT_LEFT);
		press(DOWN);
		press(FIRE);
		assertEquals((byte)0, field(screen, "screen"));
		assertFalse(GameScreen.paused);
		// the menu is as it was left: play opens the stage map again
		press(FIRE);
		assertEquals((byte)3, field(screen, "screen"));
	}
}
