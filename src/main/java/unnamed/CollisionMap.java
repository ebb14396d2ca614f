/*
 * Merges several tile layers into one sparse grid of blocking tile indices, then answers per-frame
 * collision queries for a moving sprite against that grid and against a set of moving tile
 * objects. The constructor runs buildGrid before anything else because the map size and the
 * queries read cells. Both query methods reuse the shared probe point and probeBox, copying each
 * hit into a fresh Hitbox. Each returns SpriteSlot entries carrying the hit rectangle, the tile
 * type and which top or bottom slat produced it, or null. Hit positions are in the sprite's space,
 * which is grid pixels minus viewOffset.
 */
package unnamed;

public final class CollisionMap
{
	// MAPS AND OBJS
	public byte[][][] cells;
	/**
	 * Moving tile groups scanned by findObjectHits; when this is null that method returns null at
	 * once.
	 */
	public PathWalker[] objects;
	
	// TILES
	public LevelData tileset;
	
	// BOUNDS
	public Point probe = new Point(0, 0);
	/**
	 * probeBox holds probe by reference, so writing probe.x and probe.y moves the box, and width
	 * and height are rewritten before each test. This is scratch state shared by both query
	 * methods, so stored hits copy the point instead of keeping probe.
	 */
	public Hitbox probeBox = new Hitbox(probe, (byte)0, (byte)0, 0, 0);
	/**
	 * Cell range of the last findTileHits call, inclusive at both ends; kept as fields rather than
	 * locals.
	 */
	public short startCol, startRow, endCol, endRow;

	// VECTORS
	public Point viewOffset;
	public Point origin;
	/**
	 * Pixel size of the merged grid, for example 23 by 10 cells with 16-pixel tiles gives 368 by
	 * 160.
	 */
	public Point mapSize;
	
	// BUILD COLLISION MAPS FROM LEVEL DATA
	public CollisionMap(MapLayer[] layers, PathWalker[] objects)
	{	
		// Must come first: the mapSize line below reads cells.length and cells[0].length.
		buildGrid(layers);
		this.objects = objects;
		// The first layer's tile types and view offset serve every query, so indices merged from
		// other layers are later looked up in this tileset too.
		tileset = layers[0].tileSet; // OK, everything better be the same (!!)
		viewOffset = layers[0].cameraOffset; // OK, everything better be the same (!!)
		origin = new Point(0, 0);
		mapSize = new Point(cells.length * Globals.tileSize.x, cells[0].length * Globals.tileSize.y);
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	// LAYERS MAY BE MASSIVE!
	// STORE ONLY NECESSARY COLLISION DATA
	private void buildGrid(MapLayer[] layers)
	{
		// FIND BIGGEST ONE
		short maxCols = 0;
		short maxRows = 0;
		// First pass: the merged grid must cover every layer, so its size is the largest extent. A
		// TileMapView is shifted by its offsetX/offsetY cells, so its extent is its size plus the
		// offset; a 20x10 layer and an 8x4 view at offset (15, 2) give 23 by 10. Rows come from
		// each layer's first column, so layers are treated as rectangular. Every layer must use
		// Globals.tileSize, or the method returns before cells is allocated.
		for (byte index = 0; index < layers.length; index++)
		{
			// MUST BE SAME SIZE CELLS (!!!)
			if (layers[index].tileSize.x != Globals.tileSize.x || layers[index].tileSize.y != Globals.tileSize.y) return;
			// CHECK, STORE
			if (layers[index] instanceof TileMapView)
			{
				if (layers[index].cells.length + ((TileMapView)layers[index]).offsetX > maxCols)
					maxCols = (short)(layers[index].cells.length + ((TileMapView)layers[index]).offsetX);
				if (layers[index].cells[0].length + ((TileMapView)layers[index]).offsetY > maxRows)
					maxRows = (short)(layers[index].cells[0].length + ((TileMapView)layers[index]).offsetY);
			}
			else
			{
				if (layers[index].cells.length > maxCols) maxCols = (short)layers[index].cells.length;
				if (layers[index].cells[0].length > maxRows) maxRows = (short)layers[index].cells[0].length;
			}
		}
		// NEW MAP!
		cells = new byte[maxCols][maxRows][];
		// Second pass: every cell entry starts null and gets an array only when some layer puts a
		// blocking tile there, so empty cells cost no inner array. A tile index is kept only when
		// it is non-negative and its type in that layer's own tileset is solid or has any flag bit
		// set.
		for (byte index = 0; index < layers.length; index++)
		{
			// Start is the layer's offset in merged cells and end is exclusive; the loops below
			// subtract start to read the layer's own cell.
			byte startCol, startRow;
			short endCol, endRow;
			if (layers[index] instanceof TileMapView)
			{
				startCol = ((TileMapView)layers[index]).offsetX;
				startRow = ((TileMapView)layers[index]).offsetY;
				endCol = (short)(startCol + layers[index].cells.length);
				endRow = (short)(startRow + layers[index].cells[0].length);
			}
			else
			{
				startCol = 0;
				startRow = 0;
				endCol = (short)layers[index].cells.length;
				endRow = (short)layers[index].cells[0].length;
			}
			// ADD LAYER TILESETS TO MAP
			for (short col = startCol; col < endCol; col++)
				for (short row = startRow; row < endRow; row++)
					if (layers[index].cells[col - startCol][row - startRow] != null)
						for (short dex = 0; dex < layers[index].cells[col - startCol][row - startRow].length; dex++)
							if (layers[index].cells[col - startCol][row - startRow][dex] >= 0)
								if (layers[index].tileSet.tileSets[layers[index].cells[col - startCol][row - startRow][dex]].flags != 0 ||
									layers[index].tileSet.tileSets[layers[index].cells[col - startCol][row - startRow][dex]].solid)
								{
									// NEW, EXTENDED INDEX ARRAY
									if (cells[col][row] == null) cells[col][row] = new byte[0];
									// Grow by one and append at the end, so each cell lists
									// indices from earlier layers before later ones.
									byte[] temp = new byte[cells[col][row].length + 1];
									System.arraycopy(cells[col][row], 0, temp, 0, cells[col][row].length);
									temp[cells[col][row].length] = layers[index].cells[col - startCol][row - startRow][dex];
									cells[col][row] = temp;
								}
		}
	}		
	
	// DOES SPRITE INTERSECT WITH UNPASSABLE TILES?
	// THIS DOES MORE THAN JUST INTERSECT.
	// IT CALCULATES EDGE OF POINT COLUMN (OR ROW) BETWEEN OBJECT QUADRANT BORDER AND TILE'S EDGE.
	// IF OBJECT INTERSECTS WITH COLUMN OR ROW AVENUE, MUST BE UNPASSABLE.
	// MAY NOT NECESSARILY BE INTERSECTED FROM TOP, BOTTOM, LEFT, OR RIGHT TILE BOUNDARY.
	public final SpriteSlot[] findTileHits(MovingSprite object)
	{
		// Grown by one for each hit; turned into null at the end when still empty.
		SpriteSlot[] stack = new SpriteSlot[0];
		// cHeCk
		if (!object.active) return null;
		// START, END  MAP CELLS
		startCol = (short)(toViewX(object.position.x + object.bounds.offsetX) / tileset.header.size.x);
		startRow = (short)(toViewY(object.position.y + object.bounds.offsetY) / tileset.header.size.y);
		endCol = (short)(toViewX(object.position.x + object.bounds.offsetX + object.bounds.width) / tileset.header.size.x);
		endRow = (short)(toViewY(object.position.y + object.bounds.offsetY + object.bounds.height) / tileset.header.size.y);
		// CHECK FOR ERRORS
		if (startCol < 0 || startRow < 0 ||
			endCol >= cells.length ||
			endRow >= cells[0].length) return null;
		// CHECK TILES
		for (short nCol = startCol; nCol <= endCol; nCol++)
			for (short nRow = startRow; nRow <= endRow; nRow++)
			{	// TILE EXISTS?
				// Cells with no blocking tile were left null by buildGrid.
				if (cells[nCol][nRow] == null || cells[nCol][nRow].length <= 0) continue;
				for (byte dex = 0; dex < cells[nCol][nRow].length; dex++)
				{	// PASSABLE?
					if (cells[nCol][nRow][dex] < 0) continue;
					// Solid tiles and tiles with flag 0x10 block from every direction, so the
					// whole cell is tested and the continue skips the directional checks below.
					// Their slot gets -2 for both slat arguments.
					if (tileset.tileSets[(cells[nCol][nRow][dex])].solid ||
						((tileset.tileSets[(cells[nCol][nRow][dex])].flags &	// IMPASSIBLE?
						0x10) > 0))
					{
						// ADD DEFAULT CELL TILE
						probe.x = (tileset.header.size.x * nCol) - viewOffset.x;
						// These writes move probeBox over the cell in sprite space: cell pixels
						// minus viewOffset, the inverse of toViewX and toViewY.
						probe.y = (tileset.header.size.y * nRow) - viewOffset.y;
						probeBox.width = (byte)tileset.header.size.x;
						probeBox.height = (byte)tileset.header.size.y;
						// Hitbox.intersects uses strict comparisons, so a sprite only touching a
						// cell edge is not a hit.
						if (object.bounds.intersects(probeBox))
						{	// ADD
							// A copy of probe is stored because probe is overwritten by the next
							// test.
							SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
							System.arraycopy(stack, 0, temp, 0, stack.length);							
							temp[stack.length] = new SpriteSlot(
									new Hitbox(
											new Point(probe.x, probe.y),
											(byte)0, (byte)0,
											probeBox.width, probeBox.height
											),
									tileset.tileSets[cells[nCol][nRow][dex]],
									(byte)-2,
									(byte)-2);
							// A solid tile that also has flag 2 gets topEdge -1 on its slot.
							if (tileset.tileSets[cells[nCol][nRow][dex]].solid &&
								(tileset.tileSets[(cells[nCol][nRow][dex])].flags &
								2) > 0)
									temp[stack.length].topEdge = -1;
							stack = temp;
						}	// END ADD
						
						// CONTINUE
						continue;
					}
					// TOP TILING
					boolean unpassable = false;
					// EDGES HIT FROM TOP?
					if (((tileset.tileSets[(cells[nCol][nRow][dex])].flags &	// IMPASSIBLE TOPWAY?
						1) > 0 &&
						object.velocityY < 0) ||
						((tileset.tileSets[(cells[nCol][nRow][dex])].flags &	// IMPASSIBLE BOTTOMWAY?
						2) > 0 &&
						object.velocityY > 0) ||
						((tileset.tileSets[(cells[nCol][nRow][dex])].flags &	// IMPASSIBLE LEFTWAY?
						4) > 0 &&
						object.velocityX < 0) ||
						((tileset.tileSets[(cells[nCol][nRow][dex])].flags &	// IMPASSIBLE RIGHTWAY?
						8) > 0 &&
						object.velocityX > 0))
						// TOP INTERSECTION
						unpassable = true;
					// ADD TOP TILE(S)
					if (unpassable &&
						tileset.tileSets[cells[nCol][nRow][dex]].topEdges != null &&
						tileset.tileSets[cells[nCol][nRow][dex]].topEdges.length > 0)
						for (byte slat = 0; slat < tileset.tileSets[cells[nCol][nRow][dex]].topEdges.length; slat++)
						{
							// Top slats split the cell width evenly among topEdges, each running
							// from its edge value down to the cell bottom. With 16-pixel tiles and
							// topEdges {4, 8}, slat 0 covers x 0-7 from y 4 with height 12 and
							// slat 1 covers x 8-15 from y 8 with height 8. The directional test
							// above uses the sprite's velocity sign: flag 1 needs negative
							// velocityY, 2 positive velocityY, 4 negative velocityX, 8 positive
							// velocityX, so zero velocity on an axis never triggers that axis.
							probeBox.width = (byte)(tileset.header.size.x / tileset.tileSets[(cells[nCol][nRow][dex])].topEdges.length);
							probeBox.height = (byte)(tileset.header.size.y - tileset.tileSets[(cells[nCol][nRow][dex])].topEdges[slat]);
							// GET TOP SLATS
							probe.x = (tileset.header.size.x * nCol) - viewOffset.x +
								(slat * (tileset.header.size.x / tileset.tileSets[(cells[nCol][nRow][dex])].topEdges.length));
							probe.y = (tileset.header.size.y * nRow) - viewOffset.y +
								tileset.tileSets[(cells[nCol][nRow][dex])].topEdges[slat];
							// Each overlapping slat adds a slot whose third argument is the slat
							// index. An empty topEdges array adds nothing, since neither this loop
							// nor the null branch below runs for it.
							if (object.bounds.intersects(probeBox))
							{	// ADD
								SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
								System.arraycopy(stack, 0, temp, 0, stack.length);
								temp[stack.length] = new SpriteSlot(
										new Hitbox(
												new Point(probe.x, probe.y),
												(byte)0, (byte)0,
												probeBox.width, probeBox.height
												),
										tileset.tileSets[cells[nCol][nRow][dex]],
										slat,
										(byte)-2);
								stack = temp;
							}	// END ADD
						}
					else
					if (unpassable &&
						tileset.tileSets[cells[nCol][nRow][dex]].topEdges == null)
					{	// ADD DEFAULT CELL TILE
						// With no top edges the whole cell is tested and the slot gets -1 in place
						// of a slat index. This position uses Globals.tileSize, which buildGrid
						// required every layer's tile size to equal.
						probe.x = (Globals.tileSize.x * nCol) - viewOffset.x;
						probe.y = (Globals.tileSize.y * nRow) - viewOffset.y;
						probeBox.width = (byte)tileset.header.size.x;
						probeBox.height = (byte)tileset.header.size.y;
						if (object.bounds.intersects(probeBox))
						{	// ADD
							SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
							System.arraycopy(stack, 0, temp, 0, stack.length);							
							temp[stack.length] = new SpriteSlot(
									new Hitbox(
											new Point(probe.x, probe.y),
											(byte)0, (byte)0,
											probeBox.width, probeBox.height
											),
									tileset.tileSets[cells[nCol][nRow][dex]],
									(byte)-1,
									(byte)-2);
							stack = temp;
						}	// END ADD
					}

					// BOTTOM TILE(S)
					if (unpassable &&
						tileset.tileSets[cells[nCol][nRow][dex]].bottomEdges != null &&
						tileset.tileSets[cells[nCol][nRow][dex]].bottomEdges.length > 0)
						for (byte slat = 0; slat < tileset.tileSets[cells[nCol][nRow][dex]].bottomEdges.length; slat++)
						{
							// Bottom slats are measured from the cell bottom. Because height is
							// tile height minus the edge value, probe.y works out to the cell top,
							// so the tested box spans from the cell top down to the edge line.
							// With 16-pixel tiles and edge 4, the box is 12 pixels tall and starts
							// at the cell top.
							probeBox.width = (byte)(tileset.header.size.x / tileset.tileSets[(cells[nCol][nRow][dex])].bottomEdges.length);
							probeBox.height = (byte)(tileset.header.size.y - tileset.tileSets[(cells[nCol][nRow][dex])].bottomEdges[slat]);
							// GET BOTTOM SLATS
							probe.x = (tileset.header.size.x * nCol) - viewOffset.x +
								(slat * (tileset.header.size.x / tileset.tileSets[(cells[nCol][nRow][dex])].bottomEdges.length));
							probe.y = (tileset.header.size.y * (nRow + 1)) - viewOffset.y
								- tileset.tileSets[(cells[nCol][nRow][dex])].bottomEdges[slat]
								- probeBox.height;
							// ADD BOTTOM TILE
							if (object.bounds.intersects(probeBox))
							{	// ADD
								SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
								System.arraycopy(stack, 0, temp, 0, stack.length);
								// The stored hitbox sits probeBox.height lower than the tested
								// box, so its top lies on the slat's edge line, 12 below the cell
								// top in the edge-4 example, and the fourth argument carries the
								// slat index.
								temp[stack.length] = new SpriteSlot(
										new Hitbox(
												new Point(probe.x, probe.y + probeBox.height),
												(byte)0, (byte)0,
												probeBox.width, probeBox.height
												),
										tileset.tileSets[cells[nCol][nRow][dex]],
										(byte)-2,
										slat);
								stack = temp;
							}	// END ADD
						}
					else
					if (unpassable &&
						tileset.tileSets[cells[nCol][nRow][dex]].bottomEdges == null)
					{
						// Full-cell bottom branch: probe.y again reduces to the cell top, and the
						// stored box is shifted down by the full tile height; the slot gets -1 in
						// the bottom position.
						probeBox.width = (byte)tileset.header.size.x;
						probeBox.height = (byte)tileset.header.size.y;
						// ADD DEFAULT CELL TILE
						probe.x = (tileset.header.size.x * nCol) - viewOffset.x;
						probe.y = (tileset.header.size.y * (nRow + 1)) - viewOffset.y
								- probeBox.height;
						// ADD BOTTOM 
						if (object.bounds.intersects(probeBox))
						{	// ADD
							SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
							System.arraycopy(stack, 0, temp, 0, stack.length);
							temp[stack.length] = new SpriteSlot(
									new Hitbox(
											new Point(probe.x, probe.y + probeBox.height),
											(byte)0, (byte)0,
											probeBox.width, probeBox.height
											),
									tileset.tileSets[cells[nCol][nRow][dex]],
									(byte)-2,
									(byte)-1);
							stack = temp;
						}	// END ADD
					}
				}
			}
		// END CHECK TILES
		if (stack.length == 0) stack = null;
		// Null means no hits, an inactive sprite or a cell range outside the grid; callers cannot
		// tell these apart.
		return stack;
	}
	
	// DOES SPRITE INTERSECT WITH OBJECT TILES?
	// RETURNS SLOTS WITH HITBOXES AND THE OBJECTS' VELOCITIES.
	public final SpriteSlot[] findObjectHits(MovingSprite object)
	{
		// IF NULL...
		if (objects == null) return null;
		// ARRAY
		SpriteSlot[] stack = new SpriteSlot[0];
		// THE SAME STYLE, FROM BEFORE (JUST WITHOUT, YOU KNOW, CERTAIN WAY PARTS)
		if (!object.active) return null;
		// CHECK BOUNDARY
		for (byte set = 0; set < objects.length; set++)
		{	// INTERSECT?
			// Cheap reject: an object's tiles are scanned only when the sprite overlaps the
			// object's whole bounds.
			if (object.bounds.intersects(objects[set].bounds))
			{	// COLS
				// frameMap holds tile indices for each cell of the object, laid out like cells,
				// with the row count taken from its first column.
				for (byte col = 0; col < objects[set].frameMap.length; col++)
				{	// ROWS
					for (byte row = 0; row < objects[set].frameMap[0].length; row++)
					{	// FRAMES
						if (objects[set].frameMap[col][row].length <= 0) continue;
						for (byte dex = 0; dex < objects[set].frameMap[col][row].length; dex++)
						{	// CAN BE HIT?
							// Unlike findTileHits, blocking depends on the object's current step
							// vector rather than the sprite's velocity, and solid or 0x10 tiles
							// get no special case. Flag 1 blocks on a positive y step, flag 2
							// blocks whatever the step, flag 4 on a positive x step and flag 8 on
							// a negative x step.
							boolean unpassable = false;
							// HANDLE OBJECT TYPES
							// THIS IS FOR PLATFORMS ONLY, AT THE MOMENT
							if 	((((tileset.tileSets[objects[set].frameMap[col][row][dex]].flags &	// IMPASSIBLE TOPWAY?
								1) > 0 &&
								objects[set].stepVectors[objects[set].step].y > 0) ||
								((tileset.tileSets[(objects[set].frameMap[col][row][dex])].flags &	// IMPASSIBLE BOTTOMWAY?
								2) > 0) ||
								((tileset.tileSets[(objects[set].frameMap[col][row][dex])].flags &	// IMPASSIBLE LEFTWAY?
								4) > 0 &&
								objects[set].stepVectors[objects[set].step].x > 0) ||
								((tileset.tileSets[(objects[set].frameMap[col][row][dex])].flags &	// IMPASSIBLE RIGHTWAY?
								8) > 0 &&
								objects[set].stepVectors[objects[set].step].x < 0)))
								// TOP INTERSECTION
								unpassable = true;
							// ADD TOP TILE(S)
							if (unpassable &&
								tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges != null &&
								tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges.length > 0)
								for (byte slat = 0; slat < tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges.length; slat++)
								{
									// GET TOP SLATS
									probe.x = objects[set].position.x + (tileset.header.size.x * col) - viewOffset.x +
										(slat * (tileset.header.size.x / tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges.length));
									// Same slat layout as in findTileHits, shifted by the object's
									// position: its cell (col, row) sits at position plus col and
									// row tile sizes minus viewOffset.
									probe.y = objects[set].position.y + (tileset.header.size.y * row) - viewOffset.y +
										tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges[slat];
									probeBox.width = (byte)(tileset.header.size.x / tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges.length);
									probeBox.height = (byte)(tileset.header.size.y - tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges[slat]);
									if (object.bounds.intersects(probeBox))
									{	// ADD
										SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
										System.arraycopy(stack, 0, temp, 0, stack.length);
										temp[stack.length] = new SpriteSlot(
												new Hitbox(
														new Point(probe.x, probe.y),
														(byte)0, (byte)0,
														probeBox.width, probeBox.height
														),
												tileset.tileSets[objects[set].frameMap[col][row][dex]],
												slat,
												(byte)-2);
										// VELOCITIES
										if (objects[set].pause != null)
										{
											// A paused object reports zero velocity. Otherwise the
											// slot carries the current step vector times
											// direction, cast to byte; step (2, 0) with direction
											// -1 gives (-2, 0).
											temp[stack.length].velocityX = 0;
											temp[stack.length].velocityY = 0;
										}
										else
										{
											temp[stack.length].velocityX = (byte)(objects[set].stepVectors[objects[set].step].x * objects[set].direction);
											temp[stack.length].velocityY = (byte)(objects[set].stepVectors[objects[set].step].y * objects[set].direction);
										}
										stack = temp;
									}	// END ADD
								}
							else
							if (unpassable &&
								tileset.tileSets[objects[set].frameMap[col][row][dex]].topEdges == null)
							{	// ADD DEFAULT CELL TILE
								// Full-cell branch for tiles without top edges, marked -1 as in
								// findTileHits.
								probe.x = objects[set].position.x + (tileset.header.size.x * col) - viewOffset.x;
								probe.y = objects[set].position.y + (tileset.header.size.y * row) - viewOffset.y;
								probeBox.width = (byte)tileset.header.size.x;
								probeBox.height = (byte)tileset.header.size.y;
								if (object.bounds.intersects(probeBox))
								{	// ADD
									SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
									System.arraycopy(stack, 0, temp, 0, stack.length);							
									temp[stack.length] = new SpriteSlot(
											new Hitbox(
													new Point(probe.x, probe.y),
													(byte)0, (byte)0,
													probeBox.width, probeBox.height
													),
											tileset.tileSets[objects[set].frameMap[col][row][dex]],
											(byte)-1,
											(byte)-2);
									// ADD VELOCITIES, AGAIN
									if (objects[set].pause != null)
									{
										temp[stack.length].velocityX = 0;
										temp[stack.length].velocityY = 0;
									}
									else
									{
										temp[stack.length].velocityX = (byte)(objects[set].stepVectors[objects[set].step].x * objects[set].direction);
										temp[stack.length].velocityY = (byte)(objects[set].stepVectors[objects[set].step].y * objects[set].direction);
									}
									stack = temp;
								}	// END ADD
							}
							// BOTTOM TILE SLATS
							if (unpassable &&
								tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges != null &&
								tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges.length > 0)
								for (byte slat = 0; slat < tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges.length; slat++)
								{
									// Bottom slats and the full-cell branch after them mirror
									// findTileHits, including storing the box shifted down by its
									// own height, and also copy the object's velocity.
									probeBox.width = (byte)(tileset.header.size.x / tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges.length);
									probeBox.height = (byte)(tileset.header.size.y - tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges[slat]);
									// GET BOTTOM SLATS
									probe.x = objects[set].position.x + (tileset.header.size.x * col) - viewOffset.x +
										(slat * (tileset.header.size.x / tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges.length));
									probe.y = objects[set].position.y + (tileset.header.size.y * (row + 1)) - viewOffset.y
										- tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges[slat]
										- probeBox.height;
									// ADD BOTTOM TILE
									if (object.bounds.intersects(probeBox))
									{	// ADD
										SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
										System.arraycopy(stack, 0, temp, 0, stack.length);
										temp[stack.length] = new SpriteSlot(
												new Hitbox(
														new Point(probe.x, probe.y + probeBox.height),
														(byte)0, (byte)0,
														probeBox.width, probeBox.height
														),
												tileset.tileSets[objects[set].frameMap[col][row][dex]],
												(byte)-2,
												slat);
										// VELOCITIES
										if (objects[set].pause != null)
										{
											temp[stack.length].velocityX = 0;
											temp[stack.length].velocityY = 0;
										}
										else
										{
											temp[stack.length].velocityX = (byte)(objects[set].stepVectors[objects[set].step].x * objects[set].direction);
											temp[stack.length].velocityY = (byte)(objects[set].stepVectors[objects[set].step].y * objects[set].direction);
										}
										stack = temp;
									}	// END ADD
								}
							else
							if (unpassable &&
								tileset.tileSets[objects[set].frameMap[col][row][dex]].bottomEdges == null)
							{
								probeBox.width = (byte)tileset.header.size.x;
								probeBox.height = (byte)tileset.header.size.y;
								// ADD DEFAULT CELL TILE
								probe.x = objects[set].position.x + (tileset.header.size.x * col) - viewOffset.x;
								probe.y = objects[set].position.y + (tileset.header.size.y * (row + 1)) - viewOffset.y
										- probeBox.height;
								// ADD BOTTOM 
								if (object.bounds.intersects(probeBox))
								{	// ADD
									SpriteSlot[] temp = new SpriteSlot[stack.length + 1];
									System.arraycopy(stack, 0, temp, 0, stack.length);
									temp[stack.length] = new SpriteSlot(
											new Hitbox(
													new Point(probe.x, probe.y + probeBox.height),
													(byte)0, (byte)0,
													probeBox.width, probeBox.height
													),
											tileset.tileSets[objects[set].frameMap[col][row][dex]],
											(byte)-2,
											(byte)-1);
									// VELOCITIES
									if (objects[set].pause != null)
									{
										temp[stack.length].velocityX = 0;
										temp[stack.length].velocityY = 0;
									}
									else
									{
										temp[stack.length].velocityX = (byte)(objects[set].stepVectors[objects[set].step].x * objects[set].direction);
										temp[stack.length].velocityY = (byte)(objects[set].stepVectors[objects[set].step].y * objects[set].direction);
									}
									stack = temp;
								}	// END ADD
							}
						}
					}
				}
			}
		}
		// END CHECK TILES
		if (stack.length == 0) stack = null;
		// Null when there are no objects, the sprite is inactive or nothing overlaps.
		return stack;
	}
	
	/**
	 * Converts sprite-space x to grid pixels by adding viewOffset; probe positions apply the
	 * inverse.
	 */
	private int toViewX(int x)
	{
		return (x + viewOffset.x);
	}

	/**
	 * Same conversion for y.
	 */
	private int toViewY(int y)
	{
		return (y + viewOffset.y);
	}
}
