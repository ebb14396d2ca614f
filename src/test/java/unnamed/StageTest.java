/*
 * Plays stage 1 through pressed and released keys and counted frames. It checks that running right
 * moves both the player and the camera, that the block in column 10 halts the run, and that a
 * short UP press lifts the player, who then lands back on the same ground.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StageTest extends GameTestBase
{
	@Test
	public void playerRunsJumpsLandsStopsAtAWallAndTheCameraFollows() throws Exception
	{
		startStage(1);
		WalkingEnemy player = GameLevel.world.player;
		frames(5);
		// The settled ground height, start x and camera x are the baselines for every later check.
		int groundY = player.position.y, startX = player.position.x, cameraX = GameLevel.world.camera.x;
		call("keyPressed", RIGHT);
		frames(15);
		assertTrue(player.position.x > startX + 20);
		assertTrue(GameLevel.world.camera.x > cameraX);
		// the block in column 10 stops the run
		frames(30);
		int stopped = player.position.x;
		frames(30);
		assertEquals(stopped, player.position.x);
		// The body's right edge is position plus the bounds offset plus the width, and it must not
		// pass column 10's left side at 160 px.
		assertTrue(stopped + player.bounds.offsetX + player.bounds.width <= 10 * 16);
		call("keyReleased", RIGHT);
		call("keyPressed", UP);
		frames(3);
		call("keyReleased", UP);
		assertTrue(player.position.y < groundY);
		frames(40);
		// Forty frames are enough for the jump to end at exactly the same ground height.
		assertEquals(groundY, player.position.y);
	}
}
