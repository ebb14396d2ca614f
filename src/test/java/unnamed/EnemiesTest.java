package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class EnemiesTest extends GameTestBase
{
	@Test
	public void aSideTouchHurtsAndKnocksBackAStompFromAboveBeatsTheEnemy() throws Exception
	{
		startStage(1);
		Player player = (Player)GameLevel.world.player;
		// the walker (type 4, one hit) in the pen of stage 1 stands at x 240
		Enemy walker = (Enemy)GameLevel.world.sprites[0];
		assertEquals(4, walker.type);
		int x = walker.position.x - 12;
		player.position.x = x;
		frames(1);
		assertEquals(4, GameLevel.savedLives);
		assertEquals(x - 7, player.position.x);
		// a second touch during the grace time costs nothing
		player.position.x = walker.position.x - 12;
		frames(1);
		assertEquals(4, player.facing);
		// once the 50 ms hit pose is over, the player drops onto the walker and bounces off it
		Thread.sleep(60);
		frames(1);
		player.position.x = walker.position.x + 2;
		player.position.y = walker.position.y - 24 - 2;
		for (int i = 0; i < 5 && walker.facing > 0; i++)
			frames(1);
		assertEquals(0, walker.facing);
		assertTrue(player.velocityY < 0);
	}

	@Test
	public void aShotThatReachesThePlayerHurtsIt() throws Exception
	{
		Arrays.fill(Enemy.projectiles, null);
		startStage(4);
		Player player = (Player)GameLevel.world.player;
		// the turret (type 17) at x 912 aims at a player in front of it and fires to the left
		player.position.x = 860;
		GameLevel.cameraX = (short)player.position.x;
		Monster shot = null;
		for (int i = 0; i < 100 && shot == null; i++)
		{
			frames(1);
			shot = Enemy.projectiles[0];
			Thread.sleep(10);
		}
		assertNotNull(shot);
		assertTrue(shot.velocityX < 0);
		assertEquals(5, player.facing);
		frames(8);
		assertEquals(4, player.facing);
		assertTrue(shot.finished);
		assertNull(Enemy.projectiles[0]);
	}
}
