package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import oliver.Midlet;

import org.junit.Test;

/**
 * A side touch costs one life point and pushes the player back; a stomp from above beats the
 * walker and bounces the player up.
 */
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
		// Twelve pixels left of the walker is close enough to touch it. The hit moves the player 7
		// px back, hence x - 7 below.
		int x = walker.position.x - 12;
		player.position.x = x;
		frames(1);
		assertEquals(4, GameLevel.savedLives);
		assertEquals(x - 7, player.position.x);
		// a second touch during the grace time costs nothing
		player.position.x = walker.position.x - 12;
		frames(1);
		assertEquals(4, player.health);
		// once the 50 ms hit pose is over, the player drops onto the walker and bounces off it
		Thread.sleep(60);
		frames(1);
		player.position.x = walker.position.x + 2;
		// The player's feet are 2 px above the walker's top, given the 24 px player height also
		// seen in the ground checks (12 * 16 - 24).
		player.position.y = walker.position.y - 24 - 2;
		// Stops on the frame the stomp lands, so the upward bounce velocity is read before gravity
		// turns it.
		for (int i = 0; i < 5 && walker.health > 0; i++)
			frames(1);
		assertEquals(0, walker.health);
		assertTrue(player.velocityY < 0);
	}

	@Test
	public void aShotThatReachesThePlayerHurtsIt() throws Exception
	{
		// The projectile slots are static and outlive a test. Clearing them means slot 0 can only
		// hold a shot fired here.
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
			// The sleep lets wall-clock firing time pass. The loop gives up after 100 frames.
			Thread.sleep(10);
		}
		assertNotNull(shot);
		assertTrue(shot.velocityX < 0);
		assertEquals(5, player.health);
		// Eight frames carry the shot to the player. The hit marks it finished and frees its slot.
		frames(8);
		assertEquals(4, player.health);
		assertTrue(shot.finished);
		assertNull(Enemy.projectiles[0]);
	}

	@Test
	public void shotsThatFindTheEightSlotsFullAreSkipped() throws Exception
	{
		Arrays.fill(Enemy.projectiles, null);
		// the boss of stage 9 (type 20) on the ground in its third charge drops three shots a frame
		startStage(9);
		// Flags are cleared so no state set at stage start holds the boss still.
		Midlet.flags = 0;
		Enemy boss = (Enemy)GameLevel.world.sprites[3];
		assertEquals(20, boss.type);
		boss.direction = 10;
		boss.velocityY = 0;
		// Four calls at three shots each try twelve shots into eight slots. All eight fill, and
		// the other four are dropped without an error.
		for (int i = 0; i < 4; i++)
			boss.moveHorizontal();
		for (int i = 0; i < 8; i++)
			assertNotNull(Enemy.projectiles[i]);
		// the boss of stage 12 (type 26) throws three at once with six slots taken
		Arrays.fill(Enemy.projectiles, null);
		startStage(12);
		Enemy thrower = (Enemy)GameLevel.world.sprites[3];
		assertEquals(26, thrower.type);
		// Six dummy shots leave two free slots for three throws, so slot 7 is filled and one throw
		// is dropped.
		for (int i = 0; i < 6; i++)
			Enemy.projectiles[i] = new Monster(thrower.sprite, 0, 0, (byte)0, (byte)0, (byte)26, new byte[][] {{0}});
		thrower.direction = 2;
		thrower.segmentIndex = 0;
		thrower.animator.sequenceIndex = 9;
		thrower.animator.frameIndex = 4;
		thrower.moveHorizontal();
		assertEquals(1, thrower.direction);
		assertNotNull(Enemy.projectiles[7]);
		Arrays.fill(Enemy.projectiles, null);
	}
}
