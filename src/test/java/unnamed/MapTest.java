/*
 * Checks a cell's draw position against its origin and anchor, then tile removal through a
 * hand-made TileMapView and the CollisionMap built from it. Last, it loads map 99 (a one-tile
 * stage with no hotspots, decorations or enemies) into stage 4's map and checks that a level built
 * on it restarts with no sprites and the player at x 32.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class MapTest extends GameTestBase
{
	@Test
	public void aCellIsDrawnAtItsAnchor() throws Exception
	{
		final int[] at = new int[2];
		Widget widget = new Widget() {
			public void paint(Graphics g, int x, int y, byte frame) { at[0] = x; at[1] = y; }
		};
		// anchor x 3, offset y 7, origin (1, 2)
		new Cell(0, (byte)3, (byte)7, (byte)0, null, null, 0, 0, (byte)1, (byte)2, null).draw(null, widget, 10, 20);
		// x = 10 + origin 1 − anchor 3 = 8; y = 20 + origin 2 + offset 7 = 29.
		assertEquals(10 + 1 - 3, at[0]);
		assertEquals(20 + 2 + 7, at[1]);
	}

	@Test
	public void aTileViewsCellsCollideAndAreRemovedAtItsOffset() throws Exception
	{
		startStage(1);
		GameMap map = GameLevel.world;
		LevelData tiles = map.stages[0];
		byte solid = 1;
		// Finds the first solid tile set, starting at index 1.
		while (!tiles.tileSets[solid].solid)
			solid++;
		byte[][][] cells = new byte[2][2][];
		cells[1][1] = new byte[] {solid};
		// placed 3 columns and 2 rows in: its cell (1, 1) is map tile (4, 3)
		TileMapView view = new TileMapView(cells, tiles, new Point(10, 10), (byte)3, (byte)2, new Point(16, 16));
		map.layers = new MapLayer[] {view};
		map.world = new CollisionMap(map.layers, null);
		// The collision cells are indexed [column][row]: view cell (1, 1) plus the offset (3, 2)
		// gives (4, 3).
		assertArrayEquals(new byte[] {solid}, map.world.cells[4][3]);
		assertTrue(map.removeValue((short)4, (short)3, solid));
		// Removal marks a tile by negating its value, and the change is visible both in the view
		// and in the collision map.
		assertEquals(-solid, view.cells[1][1][0]);
		assertEquals(-solid, map.world.cells[4][3][0]);
		// the tile left of the map edge
		assertFalse(map.removeValue((short)-1, (short)3, solid));
	}

	@Test
	public void anotherMapReplacesTheStageHotspotsAndDecorationsAndALevelWithoutEnemiesRestarts() throws Exception
	{
		startStage(4);
		GameMap map = GameLevel.world;
		assertNotNull(map.hotspots);
		assertNotNull(map.decorations);
		// l99: one tile in its stage, no hotspots, no decorations and no enemies
		map.load((byte)99);
		assertEquals(1, map.stages[0].ids.length);
		assertEquals(1, ((ImageStrip)map.stages[0].header).frames.length);
		assertNull(map.hotspots);
		assertNull(map.decorations);
		assertNull(map.world.objects);
		GameLevel level = new GameLevel((byte)99);
		level.restart();
		assertNull(GameLevel.world.sprites);
		assertEquals(32, GameLevel.world.player.position.x);
	}
}
