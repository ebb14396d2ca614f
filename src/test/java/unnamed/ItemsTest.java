package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ItemsTest extends GameTestBase
{
	@Test
	public void coinsCountAndReachTheTargetHealthComesBack() throws Exception
	{
		startStage(1);
		Player player = (Player)GameLevel.world.player;
		// the coin on the ground in column 26
		player.position.x = 26 * 16 - 4;
		frames(3);
		assertEquals(1, player.coinCount);
		assertEquals("x1", player.coinLabel);
		// Below the target no banner shows.
		assertNull(GameLevel.bannerTimer);
		// a hit took two points of health; the health item in column 47 gives one back
		player.health = 3;
		GameLevel.savedLives = 3;
		player.position.x = 47 * 16 - 4;
		frames(3);
		assertEquals(4, GameLevel.savedLives);
		// the coin in column 50 reaches stage 1's target
		player.coinCount = (short)(GameScreen.levelScores[0][1] - 1);
		player.position.x = 50 * 16 - 4;
		frames(3);
		assertEquals(GameScreen.levelScores[0][1], player.coinCount);
		assertNotNull(GameLevel.bannerTimer);
	}
}
