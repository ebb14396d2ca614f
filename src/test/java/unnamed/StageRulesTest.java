package unnamed;

import static org.junit.Assert.*;

import oliver.Midlet;

import org.junit.Test;

public class StageRulesTest extends GameTestBase
{
	@Test
	public void groundHoldsOneWayPlatformsLetThePlayerUpAndWallsStopIt() throws Exception
	{
		startStage(1);
		WalkingEnemy player = GameLevel.world.player;
		frames(5);
		// Row 12 starts at 12 * 16 = 192. The player's position is 24 px above it, at 168.
		assertEquals(12 * 16 - 24, player.position.y);
		// under the one-way platform of columns 6..8 (row 10): up through it, then down onto it
		player.position.x = 7 * 16 - 8;
		call("keyPressed", UP);
		// Three frames of UP start the jump, and thirty more let it rise and fall back.
		frames(3);
		call("keyReleased", UP);
		frames(30);
		// On top of row 10: 10 * 16 - 24 = 136.
		assertEquals(10 * 16 - 24, player.position.y);
		// walking left into the block in column 20 from column 22
		player.position.x = 22 * 16;
		player.position.y = 12 * 16 - 24;
		call("keyPressed", LEFT);
		frames(20);
		// The body box starts 5 px in. Its left edge stops at 21 * 16 + 1 = 337, so the position
		// is 337 - 5 = 332.
		assertEquals(21 * 16 + 1 - 5, player.position.x);
		// a right wall behind the body (its box starts 5 px in) does not push it
		int x = player.position.x;
		Cell wall = new Cell(0, (byte)0, (byte)0, (byte)4, null, null, 0, 0, (byte)0, (byte)0, null);
		player.pushOutOfWalls(new SpriteSlot[] {new SpriteSlot(new Hitbox(new Point(x + 2, player.position.y), (byte)0, (byte)0, 16, 16), wall, (byte)0, (byte)0)});
		assertEquals(x, player.position.x);
	}

	@Test
	public void aCrumblingTileFallsAwayAndIsBackWhenTheStageRestarts() throws Exception
	{
		startStage(4);
		Player player = (Player)GameLevel.world.player;
		frames(10);
		// the crumbling floor of columns 50..53 (row 12), with nothing under it in row 13
		player.position.x = 51 * 16 - 2;
		frames(1);
		// A negative cell id marks the stepped-on tile as removed. It becomes the one active
		// falling object.
		assertTrue(GameLevel.world.world.cells[51][12][0] < 0);
		assertEquals(1, GameLevel.activeObjects.length);
		frames(10);
		assertTrue(GameLevel.activeObjects[0].position.y > 12 * 16);
		assertTrue(player.position.y > 12 * 16 - 24);
		// a life in reserve: the spikes at the bottom of the pit in columns 38..45 restart the stage
		player.lives = 1;
		player.position.x = 40 * 16;
		player.position.y = 14 * 16 - 10;
		// One frame on the spikes with a life in reserve restarts the stage with flags still 0.
		// The player is back at x 32, and the crumbled tile is id 7 again in both the collision
		// grid and layer 1.
		frames(1);
		assertEquals(0, Midlet.flags);
		assertEquals(32, player.position.x);
		assertEquals(7, GameLevel.world.world.cells[51][12][0]);
		assertEquals(7, GameLevel.world.layers[1].cells[51][12][0]);
	}

	@Test
	public void aMovingPlatformCarriesThePlayer() throws Exception
	{
		startStage(4);
		WalkingEnemy player = GameLevel.world.player;
		// the platform over the spike pit moves right from column 38 (row 12)
		PathWalker platform = GameLevel.world.decorations[0];
		player.position.x = platform.position.x + 8;
		// 4 px above the platform's top, so it lands within five frames.
		player.position.y = 12 * 16 - 24 - 4;
		frames(5);
		assertEquals(12 * 16 - 24, player.position.y);
		int offset = player.position.x - platform.position.x, x = player.position.x;
		frames(20);
		// 20 frames carry the player 20 px, and its offset on the platform stays the same.
		assertEquals(x + 20, player.position.x);
		assertEquals(offset, player.position.x - platform.position.x);
		assertEquals(0, Midlet.flags);
	}

	@Test
	public void aBossIntroHoldsTheBossThenPlayGoesOn() throws Exception
	{
		startStage(3);
		Enemy boss = (Enemy)GameLevel.world.sprites[2];
		assertEquals(8, boss.type);
		// the camera comes within 30 px of the boss in column 48
		GameLevel.world.player.position.x = 45 * 16;
		GameLevel.cameraX = (short)(boss.position.x - 29);
		frames(1);
		// Flags 9 during the intro. A 2000 ms pause timer holds it, and the boss gets no wait
		// timer until it ends.
		assertEquals(9, Midlet.flags);
		frames(5);
		assertEquals(9, Midlet.flags);
		assertEquals(2000, GameScreen.pauseTimer.interval);
		assertNull(boss.waitTimer);
		// Real time, since the pause timer runs on the clock.
		Thread.sleep(2000);
		frames(2);
		assertEquals(0, Midlet.flags);
		assertNull(GameScreen.pauseTimer);
		assertNotNull(boss.waitTimer);
	}

	@Test
	public void enemyTypesOwnRules() throws Exception
	{
		// the boss of stage 3 (type 8) takes six stomps; the last one opens the view again
		startStage(3);
		Player player = (Player)GameLevel.world.player;
		Enemy boss = (Enemy)GameLevel.world.sprites[2];
		player.position.x = boss.position.x + 20;
		player.position.y = boss.position.y - 40;
		for (int hits = 1; hits <= 6; hits++)
		{
			// Up to 40 frames for each bounce and fall. The boss's health counts down from 6 to 0.
			for (int i = 0; i < 40 && boss.health > 6 - hits; i++)
				frames(1);
			assertEquals(6 - hits, boss.health);
		}
		assertEquals(boss, GameLevel.popupTarget);
		assertTrue(GameLevel.introScroll > 0);
		// Six stomps and no hit taken.
		assertEquals(5, player.health);
		// landing on a invulnerable enemy (the jumper of stage 2, type 12) hurts instead
		startStage(2);
		player = (Player)GameLevel.world.player;
		Enemy jumper = (Enemy)GameLevel.world.sprites[3];
		assertEquals(12, jumper.type);
		player.position.x = jumper.position.x - 2;
		player.position.y = jumper.position.y - 40;
		// Runs until the first hit, which costs one point while the jumper keeps its 1 health.
		for (int i = 0; i < 20 && player.health == 5; i++)
			frames(1);
		assertEquals(4, player.health);
		assertEquals(1, jumper.health);
		// a walker (type 16) that falls into the lava of columns 10..12 is beaten
		startStage(2);
		Enemy walker = (Enemy)GameLevel.world.sprites[1];
		walker.position.x = 10 * 16 + 8;
		walker.position.y = 11 * 16;
		GameLevel.cameraX = 11 * 16;
		for (int i = 0; i < 20 && walker.health > 0; i++)
			frames(1);
		assertEquals(0, walker.health);
		assertEquals(walker, GameLevel.popupTarget);
	}
}
