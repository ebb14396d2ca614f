/*
 * Puts the player on a stage's goal tile and steps one frame, then checks what a win leaves
 * behind: Midlet.flags, levelComplete, the score table, the unlock and next-stage fields, the
 * bytes in the "levels" record store and the marker walk on the map. The second case checks that a
 * stage with no score row changes no other row.
 */
package unnamed;

import static org.junit.Assert.*;

import oliver.Midlet;

import org.junit.Test;

public class WinTest extends GameTestBase
{
	@Test
	public void reachingTheGoalSavesTheScoreUnlocksAndWalksTheMarkerOn() throws Exception
	{
		GameLevel level = startStage(4);
		Player player = (Player)GameLevel.world.player;
		// Four coins give the record value the score check expects.
		player.coinCount = 4;
		// standing in the goal tile: column goalX - 1, feet on row goalY + 1
		player.position.x = (level.goalX - 1) * 16;
		player.position.y = (level.goalY + 1) * 16 - 24;
		frames(1);
		assertEquals(4, Midlet.flags);
		assertTrue(GameScreen.levelComplete);
		// stage 4 is the third scored stage: row 4 - 4/3 - 1 = 2, record 1 + 4 - 4/3 = 4
		assertEquals(4, GameScreen.levelScores[2][0]);
		assertEquals(5, GameScreen.unlockedLevel);
		assertEquals(-1, GameScreen.stageIndex);
		assertEquals(5, GameScreen.nextStage);
		// Reopening the store shows that the win was written out: byte 1 holds the new unlocked
		// level 5 and byte 4 holds the record 4.
		RmsStore store = new RmsStore("levels");
		assertEquals(5, store.readByte(1));
		assertEquals(4, store.readByte(4));
		store.close();
		press(FIRE);
		// FIRE from the win leads to the map screen, where the pending walk toward nextStage runs.
		assertEquals((byte)3, field(screen, "screen"));
		// the marker walks down from stage 4 (140, 50) to stage 5 (140, 100)
		frames(10);
		assertEquals(140, field(screen, "markerX"));
		assertEquals(100, field(screen, "markerY"));
		// At the end of the walk, stageIndex leaves -1 and takes the value of nextStage.
		assertEquals(5, GameScreen.stageIndex);
		assertEquals((byte)5, field(screen, "selectedStage"));
	}

	@Test
	public void aStageWithoutAScoreRowLeavesTheOthersAlone() throws Exception
	{
		GameLevel level = startStage(3);
		// Row 1 is seeded with 2, so any write to it by this 9-coin win would show.
		GameScreen.levelScores[1][0] = 2;
		Player player = (Player)GameLevel.world.player;
		player.coinCount = 9;
		player.position.x = (level.goalX - 1) * 16;
		player.position.y = (level.goalY + 1) * 16 - 24;
		frames(1);
		assertTrue(GameScreen.levelComplete);
		assertEquals(2, GameScreen.levelScores[1][0]);
	}
}
