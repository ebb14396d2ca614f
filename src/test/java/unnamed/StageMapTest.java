/*
 * Drives the stage map with key presses and counted frames, checking that the selection moves only
 * onto unlocked stages and that the marker walks step by step toward the next stage after a win.
 * The shared static fields of GameScreen are set directly to the state a win leaves before the
 * walk is checked.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageMapTest extends GameTestBase
{
	@Test
	public void mapSelectsOnlyUnlockedStagesAndWalksToTheNextAfterAWin() throws Exception
	{
		startGame();
		press(FIRE);
		assertEquals((byte)3, field(screen, "screen"));
		// With unlockedLevel still at its start value, RIGHT moves the selection only to stage 1.
		press(RIGHT);
		assertEquals((byte)1, field(screen, "selectedStage"));
		// Raising unlockedLevel to 3 lets the next RIGHT reach stage 2, whose marker sits at x 60.
		GameScreen.unlockedLevel = 3;
		press(RIGHT);
		assertEquals((byte)2, field(screen, "selectedStage"));
		assertEquals(60, field(screen, "markerX"));
		press(LEFT);
		// as GameLevel.update leaves it after winning stage 1
		GameScreen.unlockedLevel = 2;
		GameScreen.nextStage = 2;
		// A stageIndex of -1 means the marker is still walking, here in steps of 6 px across and 1
		// px down.
		GameScreen.stageIndex = -1;
		GameScreen.stepX = 6;
		GameScreen.stepY = 1;
		press(RIGHT);
		frames(5);
		// After five frames the marker is still short of the target at x 50, and the sixth frame
		// lands it on stage 2 at (60, 50).
		assertEquals(50, field(screen, "markerX"));
		assertEquals(-1, GameScreen.stageIndex);
		frames(1);
		assertEquals(60, field(screen, "markerX"));
		assertEquals(50, field(screen, "markerY"));
		assertEquals(2, GameScreen.stageIndex);
		assertEquals((byte)2, field(screen, "selectedStage"));
		assertEquals((byte)3, field(screen, "screen"));
	}
}
