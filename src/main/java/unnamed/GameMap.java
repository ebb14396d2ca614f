package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds one map loaded from a resource stream: its tile layers, collision world, sprites, hotspots
 * and decorations. Drawing and hit tests depend on sprites and hotspots staying sorted by layer.
 */
public final class GameMap {

    public MapLayer[] layers;
    /**
    * The collision world built from the blocking layers and the decorations
    */
    public CollisionMap world;
    /**
    * A list of sprites currently on the map, sorted by layer
    */
    public WalkingEnemy[] sprites;
    /**
    * The player object
    */
    public WalkingEnemy player;
    /**
    * A list of hotspots currently on the map, sorted by layer
    */
    public PathSprite[] hotspots;

    /**
    * The current position of the camera
    */
    public Point camera = new Point(0, 0);
    /**
    * A list of path-following decorations
    */
    public PathWalker[] decorations;
    /**
    * The tile data for each stage, referenced by the map layers by index
    */
    public LevelData[] stages;

    public static byte mode = 0;
    /**
    * Margins around the camera beyond which sprites are not updated
    */
    public static short marginX = 0, marginY = 0;

    public GameMap(byte file, WalkingEnemy player, WalkingEnemy[] sprites) {

	this.player = player;
	this.sprites = sprites;

	load(file);
	setCamera(0, 0);
    }

    public final void load(byte index) {
	int z;
	int x, y, tx, ty;
	byte loop;
	boolean rebuild;
	int[] data;
	byte[] b;
	LevelData[] list;
	StringBuffer s;

	// The map file is read strictly in order, and every count below is a single unsigned byte
	// (0..255) unless it is read with readShort or readInt.
	InputStream i = getClass().getResourceAsStream("/l" + index);
	DataInputStream d = new DataInputStream(i);

	try {
	    // The file opens with a length-prefixed header that this loader skips.
	    d.skip(d.readShort());

	    // Only one stage is read per file.
	    list = new LevelData[1];

	    for(z = 0;z < list.length;z ++) {
		rebuild = false;

		s = new StringBuffer();
		b = new byte[d.read()];
		d.read(b);
		// Each name byte becomes one char, with no charset decoding.
		for(x = 0;x < b.length;x ++)
		      s.append((char)b[x]);
		data = new int[i.read()];
		byte[] palettes = new byte[data.length];
		byte[] transforms = new byte[data.length];
		byte[] scales = new byte[data.length];

		for(y = 0;y < data.length;y ++) {
		    // Tile IDs are two bytes, big-endian: bytes 0x01, 0x2C give 256 + 44 = 300.
		    data[y] = (d.read() << 8) + d.read();
		}

		d.read(palettes);
		d.read(transforms);
		d.read(scales);

		Animation[] a = new Animation[d.read()];

		for(tx = 0;tx < a.length;tx ++) {
		    byte[][] order = new byte[d.read()][];

		    for(ty = 0;ty < order.length;ty ++) {
			order[ty] = new byte[d.read()];
			d.read(order[ty]);
		    }

		    // The stored delay is in units of 100, so a byte of 5 gives 500.
		    a[tx] = new Animation(order, d.read() * 100);
		}

		Cell[] cel;
		Cell com;
		byte b1;
		byte[] topEdges = null;
		byte[] bottomEdges = null;

		cel = new Cell[d.read()];

		for(tx = 0;tx < cel.length;tx ++) {
		    b1 = (byte)d.read();

		    // A nonzero flag means top and bottom edge bytes follow for this cell. With a zero flag,
		    // nothing is read and the arrays from the previous cell are passed again.
		    if (b1 != 0) {
			topEdges = new byte[d.read()];
			d.read(topEdges);
			bottomEdges = new byte[d.read()];
			d.read(bottomEdges);
		    }

		    com = new Cell((short)((d.read() << 8) + d.read()), (byte)d.read(), (byte)d.read(), b1,topEdges, bottomEdges, (d.read() << 8) + d.read(), (d.read() << 8) + d.read(), (byte)d.read(), (byte)d.read(), null);
		    b1 = (byte)d.read();

		    if (b1 > 0) {
			com.solid = true;
		    } else {
			com.solid = false;
		    }

		    // A padded cell whose data is empty or a single zero byte is treated as having no
		    // data.
		    if (com.flags != 0 && (com.topEdges.length == 0 || (com.topEdges.length == 1 && com.topEdges[0] == 0)))
			com.topEdges = null;
		    if (com.flags != 0 && (com.bottomEdges.length == 0 || (com.bottomEdges.length == 1 && com.bottomEdges[0] == 0)))
			com.bottomEdges = null;

		    b1 = (byte)d.read();

		    // A negative index means the cell has no animation. Otherwise it must be below
		    // a.length.
		    if (b1 >= 0)
			com.animation = a[b1];

		    cel[tx] = com;
		}
		// Compares against the stage already loaded. If it has the same name and every tile entry
		// matches, its header is reused and the images are not built again.
		if (stages != null && s.toString().equals(stages[z].name) && stages[z].ids.length == data.length) {
		    for (tx = 0;tx < stages[z].ids.length;tx ++) {
			if (stages[z].ids[tx] != data[tx]
			|| stages[z].palettes[tx] != palettes[tx]
			|| stages[z].scales[tx] != scales[tx]
			|| stages[z].transforms[tx] != transforms[tx]) {
			    rebuild = true;
			    break;
			}
		    }
		} else {
		    rebuild = true;
		}

		Widget w;

		FrameLoader f = new FrameLoader(s.toString());

		// Any stage not reused gets a fresh ImageStrip. The hotspot bounds below cast to
		// ImageStrip, so a reused header must be one too.
		if (rebuild) {
		    w = new ImageStrip(f, data, palettes, transforms, scales);
		} else {
		    w = stages[z].header;
		}

		System.gc();
		FrameLoader.collectGarbage();

		PathSprite[] t = null;

		// Hotspot count. When it is zero, no hotspots are read and the map has none.
		loop = (byte)d.read();

		byte[][] path = new byte[0][0];
		int pauseTicks = 0;
		byte behavior = 0;

		if (loop > 0) {
		    t = new PathSprite[loop];

		    for(tx = 0;tx < t.length;tx ++) {
			Point[] pos = new Point[d.read()];

			for(ty = 0;ty < pos.length;ty ++) {
			    pos[ty] = new Point(d.readInt(), d.readInt());
			}

			behavior = (byte)d.read();

			// A step path is stored only for hotspots with more than one position. A still hotspot
			// with behavior 100 stores just a pause time. When neither is read, the path and pause time from
			// the previous hotspot are passed on.
			if (pos.length > 1) {
			    path = new byte[d.read()][2];

			    for(ty = 0;ty < path.length;ty ++) {
				d.read(path[ty]);
			    }

			    pauseTicks = d.readInt();
			} else if (behavior == 100) {
			    pauseTicks = d.readInt();
			}

			byte layer, frame;

			layer = (byte)d.read();
			frame = (byte)d.read();

			loop = (byte)d.read();

			// An animation index of -1 means no animation.
			if (loop > -1) {
			    t[tx] = new PathSprite(w, path, pos, pauseTicks, layer, a[loop], behavior);
			} else {
			    t[tx] = new PathSprite(w, path, pos, pauseTicks, layer, null, behavior);
			}

			t[tx].frame = frame;

			// The hit box is the size of the hotspot's current frame, at zero offset.
			t[tx].bounds = new Hitbox(t[tx].position, (byte)0, (byte)0, ((ImageStrip)t[tx].sprite).frames[t[tx].frame].getWidth(),
								  ((ImageStrip)t[tx].sprite).frames[t[tx].frame].getHeight());
		    }

		    hotspots = t;
		} else {
		    hotspots = null;
		}

		System.gc();

		list[z] = new LevelData(w, cel, t, a);
		list[z].name = s.toString();
		list[z].palettes = palettes;
		list[z].scales = scales;
		list[z].transforms = transforms;
		list[z].ids = data;

		Cell c;

		for(tx = 0;tx < list[z].tileSets.length;tx ++) {
		    int w1,h;

		    c = list[z].tileSets[tx];

		    if (c.frame >= 0) {
			w1 = ((ImageStrip)list[z].header).frames[c.frame].getWidth();
			h = ((ImageStrip)list[z].header).frames[c.frame].getHeight();
		    }
		}

		System.gc();
	    }

	    stages = list;

	    System.gc();

	    layers = new MapLayer[d.read()];

	    for(z = 0;z < layers.length;z ++) {
		// Each layer stores its column count, then its row count, then a length-prefixed tile list
		// for every cell.
		byte[][][] layerData = new byte[d.read()][d.read()][];

		for(tx = 0;tx < layerData.length;tx ++) {
		    for(ty = 0;ty < layerData[tx].length;ty ++) {
			layerData[tx][ty] = new byte[d.read()];

			// An empty cell is kept as null, and every cell scan below skips nulls.
			if (layerData[tx][ty].length != 0)
			    d.read(layerData[tx][ty]);
			else
			    layerData[tx][ty] = null;
		    }
		}

		loop = (byte)d.read();/*Layer type*/

		Point t = new Point(d.read(), d.read());
		// The offset is two big-endian shorts, read after the two single-byte values.
		Point p = new Point((d.read() << 8) + d.read(), (d.read() << 8) + d.read());

		// Type 1 is a plain layer and type 2 a TileMapView with two extra bytes. For both, the
		// stage index comes last. Other types leave the slot null.
		if(loop == 1) {
		    layers[z] = new MapLayer(layerData, stages[d.read()], t, p);
		} else if(loop == 2) {
		    byte vx,vy;

		    vx = (byte)d.read();
		    vy = (byte)d.read();

		    layers[z] = new TileMapView(layerData, stages[d.read()], t, vx, vy, p);
		}
	    }

	    System.gc();

	    // A count of -1 (0xFF) means the map has no decorations.
	    decorations = null;
	    if ((loop = (byte)d.read()) != -1) {

		decorations = new PathWalker[loop];

		for(z = 0; z < decorations.length; z ++) {
		    Point[] path = new Point[d.read()];

		    for(tx = 0; tx < path.length; tx ++)
			path[tx] = new Point((byte)d.read(), (byte)d.read());

		    Point[] pos = new Point[d.read()];

		    for(tx = 0; tx < pos.length; tx ++)
			pos[tx] = new Point(d.readInt() * Globals.tileSize.x, d.readInt() * Globals.tileSize.y);

		    int pauseTicks = d.readInt();

		    byte[][][] frames = new byte[d.read()][d.read()][];

		    for(tx = 0; tx < frames.length; tx ++)
			for(ty = 0; ty < frames[0].length; ty ++) {
			    frames[tx][ty] = new byte[d.read()];
			    for(byte e = 0; e < frames[tx][ty].length; e ++)
				frames[tx][ty][e] = (byte)d.read();
			}

		    decorations[z] = new PathWalker(path, pos, pauseTicks, frames, (byte)d.read(),stages[d.read()]);
		}
	    }

	    // These are indices into layers that say which layers block movement.
	    byte[] collisionIDs = new byte[d.read()];
	    d.read(collisionIDs);

	    MapLayer[] blockLayers = new MapLayer[collisionIDs.length];

	    for(byte lay=0;lay<blockLayers.length;lay++) {
		blockLayers[lay] = layers[collisionIDs[lay]];
	    }

	    d.close();

	    System.gc();

	    world = new CollisionMap(blockLayers, decorations);

	    System.gc();

	    sortHotspots();

	    System.gc();

	} catch (Exception e) {
	    // Any read failure is only printed. Fields assigned before the failure keep their new
	    // values, and the rest keep their old ones.
	    e.printStackTrace();
	}
    }

    /**
    * Sets the origin of the world and of every layer; negative values are ignored
    * @param x The horizontal origin
    * @param y The vertical origin
    */
    public final void setMinBounds(int x, int y) {

	if(x >= 0)
	    world.origin.x = x;
	if(y >= 0)
	    world.origin.y = y;

	for(byte i = 0;i < layers.length;i ++) {
	    if(x >= 0)
		layers[i].minCamera.x = x;
	    if(y >= 0)
		layers[i].minCamera.y = y;
	}
    }

    /**
    * Sets the world's map size and each layer's offset, shifted by the screen origin;
    * negative values are ignored
    * @param x The horizontal value
    * @param y The vertical value
    */
    public final void setMaxBounds(int x, int y) {

	if(x >= 0)
	    world.mapSize.x = x;
	if(y >= 0)
	    world.mapSize.y = y;

	for(byte i = 0;i < layers.length;i ++) {
	    if(x >= 0) {
		layers[i].maxCamera.x = x;
		// The layer offset is the scroll value minus the screen origin, while the world keeps the
		// raw value.
		layers[i].maxCamera.x -= Globals.originX;
	    }
	    if(y >= 0) {
		layers[i].maxCamera.y = y;
		layers[i].maxCamera.y -= Globals.originY;
	    }
	}
    }

    /**
    * Sorts the list of <code>sprites</code> in ascending order by layer.
    */
    private void sortSprites() {

	// Selection sort by layer. It does not keep the order of sprites that share a layer. The byte
	// indices limit the array to 127 entries.
	int x, lowest;
	WalkingEnemy holder;

	for(byte j = 0;j < sprites.length;
	j ++) {
	    lowest = sprites[j].layer;
	    x = j;

	    for(byte k = (byte)(j + 1);k < sprites.length;k ++) {
		if(lowest > sprites[k].layer) {
		    lowest = sprites[k].layer;
		    x = k;
		}
	    }

	    holder = sprites[x];
	    sprites[x] = sprites[j];
	    sprites[j] = holder;
	}
    }

    /**
    * Sorts the list of <code>hotspots</code> in ascending order by layer.
    */
    private void sortHotspots() {

	if(hotspots == null)
	    return;

	int x, lowest;
	PathSprite holder;

	for(byte j = 0;j < hotspots.length;
	j ++) {
	    // A null slot is passed over as j, but null entries further on are still read by the inner
	    // loop.
	    if (hotspots[j] != null) {
		lowest = hotspots[j].layer;
		x = j;

		for(byte k = (byte)(j + 1);k < hotspots.length;k ++) {
		    if(lowest > hotspots[k].layer) {
			lowest = hotspots[k].layer;
			x = k;
		    }
		}

		holder = hotspots[x];
		hotspots[x] = hotspots[j];
		hotspots[j] = holder;
	    }
	}
    }

    /**
    * Sets the provided sprite's position to the specified layer
    * @param s     The sprite to move
    * @param layer The layer to move the sprite to
    */
    public final void setSpriteLayer(WalkingEnemy s, byte layer) {

	// Sets the layer only when s is found in sprites by identity, then re-sorts so draw can walk
	// the layers in order.
	for(byte j = 0;j < sprites.length;
	j ++) {
	    if(sprites[j] == s) {
		sprites[j].layer = layer;

		sortSprites();
		break;
	    }
	}
    }

    /**
    * Moves the camera to the point (x, y) and updates the viewport of every layer
    * @param x The x value of the point to focus on
    * @param y The y value of the point to focus on
    */
    public final void setCamera(int x, int y) {

	camera.x = x;
	camera.y = y;

	for(byte i = 0; i < layers.length; i ++) {
	      layers[i].updateViewport(camera);
	}
    }

    /**
    * Restores the first removed (negated) tile ID in each cell
    */
    public final void clearMarks() {
    	// Undoes removeValue by negating the value back. Only the first negative entry in each
    	// cell is restored per call, so a cell with two removed entries needs two calls.
    	for(byte i = 0;i < layers.length;i ++)
	    for(short x = 0;x < layers[i].cells.length;x ++)
		for(short y = 0;y < layers[i].cells[x].length;y ++) {
	    	    if (layers[i].cells[x][y] != null) {
			for (byte z = 0; z < layers[i].cells[x][y].length; z ++) {
			    if (layers[i].cells[x][y][z] < 0) {
			    	layers[i].cells[x][y][z] *= -1;

				break;
			    }
			}
		    }
		}

	if (world != null)
	    for(short x = 0;x < world.cells.length;x ++)
		for(short y = 0;y < world.cells[x].length;y ++) {
	    	    if (world.cells[x][y] != null) {
			for (byte z = 0; z < world.cells[x][y].length; z ++) {
			    if (world.cells[x][y][z] < 0) {
			    	world.cells[x][y][z] *= -1;

				break;
			    }
			}
		    }
		}
    }

    /**
    * Marks <code>value</code> as removed (by negating it) in the cells specified by
    * <code>x</code> and <code>y</code>
    *
    * @param x     The x tile index
    * @param y     The y tile index
    * @param value The ID of the tile to remove
    *
    * @return Returns <code>true</code> if any tile was removed, <code>false</code> otherwise.
    */
    public final boolean removeValue(short x, short y, byte value) {

	// A tile is marked removed by negating it, so IDs must be positive. Zero can never be marked.
	boolean found = false;
	short xx,yy;

	for(byte i = 0;i < layers.length;i ++) {
	    xx = x;
	    yy = y;

	    // Coordinates are map tiles. The bounds check uses the first column's height for every
	    // column; a TileMapView is checked against its own range below.
	    if(!(layers[i] instanceof TileMapView) && (xx < 0 || yy < 0
	    || xx >= layers[i].cells.length
	    || yy >= layers[i].cells[0].length))
		continue;

	    // A TileMapView covers only part of the map, so map coordinates are shifted into its own
	    // cells and tiles outside it are skipped.
	    if (layers[i] instanceof TileMapView) {
		if (xx < ((TileMapView)layers[i]).offsetX
		|| xx >= ((TileMapView)layers[i]).offsetX + layers[i].cells.length
		|| yy < ((TileMapView)layers[i]).offsetY
		|| yy >= ((TileMapView)layers[i]).offsetY + layers[i].cells[0].length)
		    continue;

		xx = (short)(x - ((TileMapView)layers[i]).offsetX);
		yy = (short)(y - ((TileMapView)layers[i]).offsetY);
	    }

	    if (layers[i].cells[xx][yy] != null) {
		for (byte j = 0; j < layers[i].cells[xx][yy].length; j++) {
		    // Every matching entry in the cell is negated, not just the first.
		    if(layers[i].cells[xx][yy][j] > 0
		       && layers[i].cells[xx][yy][j] == value) {
			layers[i].cells[xx][yy][j] *= -1;

			found = true;
		    }
		}
	    }
	}

	if (x >= 0 && y >= 0 && x < world.cells.length
	&& y < world.cells[0].length
	&& world.cells[x][y] != null) {
	    for (byte i = 0; i < world.cells[x][y].length; i++) {
		if(world.cells[x][y][i] > 0
		   && world.cells[x][y][i] == value) {
		    world.cells[x][y][i] *= -1;
		    found = true;
		}
	    }
	}

	return found;
    }

    /**
    * Adds <code>value</code> to the cells specified by
    * <code>x</code> and <code>y</code> in the given layer and in the world,
    * restoring it instead if it was marked as removed
    *
    * @param x     The x tile index
    * @param y     The y tile index
    * @param value The ID of the tile to add
    * @param layer The index of the layer
    *
    * @return Returns <code>true</code> if a removed tile was restored, <code>false</code> otherwise.
    */
    public final boolean addValue(short x, short y, byte value, byte layer) {

	boolean found = false;
	boolean foundInWorld = false;
	boolean outside = false;
	short x2, y2;

	x2 = x;
	y2 = y;

	// Coordinates outside this view's range leave its cells alone.
	if (layers[layer] instanceof TileMapView) {
	    if (x2 >= ((TileMapView)layers[layer]).offsetX
	    && x2 < ((TileMapView)layers[layer]).offsetX + layers[layer].cells.length
	    && y2 >= ((TileMapView)layers[layer]).offsetY
	    && y2 < ((TileMapView)layers[layer]).offsetY + layers[layer].cells[0].length) {
		x2 = (short)(x - ((TileMapView)layers[layer]).offsetX);
		y2 = (short)(y - ((TileMapView)layers[layer]).offsetY);
	    } else {
		outside = true;
	    }
	}

	if (!outside && layers[layer].cells[x2][y2] != null) {
	    for (byte i = 0;i < layers[layer].cells[x2][y2].length;i ++) {
		// A removed copy of value is restored first. Only when none exists is value appended,
		// which grows the cell by one entry.
		if (layers[layer].cells[x2][y2][i] < 0
		&& layers[layer].cells[x2][y2][i] * -1 == value) {
		    layers[layer].cells[x2][y2][i] *= -1;
		    found = true;

		    break;
		}
	    }
	}

	if (found == false && !outside) {
	    if (layers[layer].cells[x2][y2] == null) {
		layers[layer].cells[x2][y2] = new byte[0];
	    }

	    byte[] add = new byte[layers[layer].cells[x2][y2].length + 1];

	    System.arraycopy(layers[layer].cells[x2][y2], 0, add, 0, layers[layer].cells[x2][y2].length);

	    add[layers[layer].cells[x2][y2].length] = value;

	    layers[layer].cells[x2][y2] = add;
	}


	// The world gets the same treatment at unshifted map coordinates. The result is true only if a
	// removed tile was restored in the layer or in the world, so a plain append returns false.
	if (x >= 0 && y >= 0 && x < world.cells.length && y < world.cells[0].length) {
	    if (world.cells[x][y] != null) {
		for (byte i = 0;i < world.cells[x][y].length;i ++) {
		    if (world.cells[x][y][i] < 0
		    && world.cells[x][y][i] * -1 == value) {
			world.cells[x][y][i] *= -1;
			foundInWorld = true;

			break;
		    }
		}
	    }

	    if (foundInWorld == false) {
		if (world.cells[x][y] == null) {
		    world.cells[x][y] = new byte[0];
		}

		byte[] add = new byte[world.cells[x][y].length + 1];

		System.arraycopy(world.cells[x][y], 0, add, 0, world.cells[x][y].length);

		add[world.cells[x][y].length] = value;

		world.cells[x][y] = add;
	    }
	}

	return found || foundInWorld;
    }

    private void updateDecorations() {

	if(decorations != null)
	    for(byte i = 0;i < decorations.length;i ++)
		decorations[i].advance();
    }

    /**
    * Advances the decorations, moves all sprites within the margins around the camera,
    * then moves the player
    */
    public final void update() {

	updateDecorations();

	if(sprites != null)
	    for(byte i = 0;i < sprites.length;i ++) {
		if(sprites[i] != null) {
		    // A negative margin turns off culling on that axis. Sprites outside the margins are
		    // hidden and are not moved or collided this frame.
		    if((marginX >= 0
		       && (camera.x + marginX < sprites[i].position.x || camera.x - marginX - sprites[i].bounds.width > sprites[i].position.x))
		       || (marginY >= 0
			   && (camera.y + marginY < sprites[i].position.y || camera.y - marginY - sprites[i].bounds.height > sprites[i].position.y))) {
			sprites[i].visible = false;
		    } else {
			// Movement is done one axis at a time: first tile walls, then objects, horizontally
			// and then vertically. That way each collision response sees only one axis of motion.
			sprites[i].moveHorizontal();
			sprites[i].stopAtWalls(world.findTileHits(sprites[i]));
			sprites[i].pushOutOfWalls(world.findObjectHits(sprites[i]));

			sprites[i].moveVertical();
			sprites[i].resolveVerticalCollision(world.findTileHits(sprites[i]));
			sprites[i].rideMovingPlatforms(world.findObjectHits(sprites[i]));

			sprites[i].updateAnimation();
			sprites[i].visible = true;
		    }
		}
	    }

	player.moveHorizontal();
	player.stopAtWalls(world.findTileHits(player));
	player.pushOutOfWalls(world.findObjectHits(player));

	player.moveVertical();
	player.resolveVerticalCollision(world.findTileHits(player));
	player.rideMovingPlatforms(world.findObjectHits(player));

	player.updateAnimation();
	// Hotspots are moved here, once per update, as part of the search.
	player.interactWithItems(findHotspotsAtPlayer());
    }

    /**
    * Returns the first sprite the player collides with
    * @return The colliding sprite, or <code>null</code> if there is none
    */
    public final WalkingEnemy findCollidingSprite() {

	if(sprites != null)
	    for(byte i = 0;i < sprites.length;i ++) {
		if(sprites[i] != null) {
		    if(player.collidesWith(sprites[i])) {
			return sprites[i];
		    }
		}
	    }

	return null;
    }

    private PathSprite[] findHotspotsAtPlayer()  {
        PathSprite[] items = new PathSprite[0];
        PathSprite[] items2 = null;

        if (hotspots == null)
            return null;

        // Each hotspot advances one step even if it is not hit. Only hotspots on the player's
        // layer count.
        for(byte i = 0;i < hotspots.length;i ++) {
            hotspots[i].move();
            if (player.layer == hotspots[i].layer && player.collidesWith(hotspots[i])) {

                items2 = new PathSprite[items.length + 1];
                System.arraycopy(items, 0, items2, 0, items.length);
                items2[items.length] = hotspots[i];

                items = items2;
            }
        }

        // Returns null rather than an empty array when nothing is hit.
        if (items.length == 0)
            items = null;

        return items;
    }

    /**
    * Clamps the player to the current map bounds given the specified parameters
    * @param north     0 = Nothing, 1 = Clamp at bounds, 2 = Call the player's die()
    * @param negativeY The leniency above the top edge
    * @param east      0 = Nothing, 1 = Clamp at bounds, 2 = Call the player's die()
    * @param positiveX The leniency past the right edge
    * @param south     0 = Nothing, 1 = Clamp at bounds, 2 = Call the player's die()
    * @param positiveY The leniency below the bottom edge
    * @param west      0 = Nothing, 1 = Clamp at bounds, 2 = Call the player's die()
    * @param negativeX The leniency past the left edge
    */
    public final void clampPlayer(byte north, short negativeY, byte south, short positiveY, byte west, short negativeX, byte east, short positiveX) {

	// In mode 2, the edge calls die() instead of clamping. The leniency shifts the edge inward by
	// that many pixels.
	if(west > 0) {
	    if(player.position.x < world.origin.x + negativeX) {
		if(west == 2)
		    player.die();
		else
		    player.position.x = world.origin.x + negativeX;
	    }
	}

	if(north > 0) {
	    if(player.position.y < world.origin.y + negativeY) {
		if(north == 2)
		    player.die();
		else
		    player.position.y = world.origin.y + negativeY;
	    }
	}

	if(east > 0) {
	    // The right and bottom edges also subtract moveSpeed, or 5, and then place the player one
	    // pixel further in. This leaves the player just inside the test. For example, with
	    // mapSize.y 100, offsetY 0, height 10 and leniency 0, the test fires above 85 and the
	    // player is set to 84.
	    if(player.position.x + player.bounds.offsetX + player.bounds.width
	       >= world.viewOffset.x + world.mapSize.x - player.moveSpeed - positiveX) {
		if(east == 2)
		    player.die();
		else
		    player.position.x = world.viewOffset.x + world.mapSize.x - player.bounds.offsetX - player.bounds.width - player.moveSpeed
				- 1 - positiveX;
	    }
	}

	if(south > 0) {
	    if(player.position.y + player.bounds.offsetY
	       + player.bounds.height > world.viewOffset.y + world.mapSize.y - 5 - positiveY) {
		if(south == 2)
		    player.die();
		else
		    player.position.y = world.viewOffset.y + world.mapSize.y - player.bounds.offsetY - player.bounds.height - 6 - positiveY;
	    }
	}


	if(sprites != null) {
	    for(byte i = 0;i < sprites.length;i ++) {
		// Colliding sprites are held inside layer 0's origin and the world width. This cast
		// requires every such sprite to be an Enemy.
		if(sprites[i] != null && sprites[i].collides) {
		    if(sprites[i].position.x < layers[0].minCamera.x)
			sprites[i].position.x = layers[0].minCamera.x;
		    if(sprites[i].position.y < layers[0].minCamera.y)
			sprites[i].position.y = layers[0].minCamera.y;

		    if(sprites[i].position.x + sprites[i].bounds.offsetX + sprites[i].bounds.width + ((Enemy)sprites[i]).velocityX
		       >= (world.viewOffset.x + world.tileset.header.size.x * world.cells.length))
			sprites[i].position.x = world.viewOffset.x + world.tileset.header.size.x * world.cells.length
					- sprites[i].bounds.offsetX - sprites[i].bounds.width - ((Enemy)sprites[i]).velocityX - 1;
		}
	    }
	}
    }

    /**
    * Draws the layers and every visible object on them, layer by layer
    * @param g The graphics to draw to
    */
    public final void draw(Graphics g) {

	// The translation makes the camera the screen origin, so everything below draws in world
	// coordinates.
	g.translate(-camera.x + Globals.originX, -camera.y + Globals.originY);

	// The start indices carry over between layers. Because the lists are sorted by layer, each
	// layer resumes where the previous one stopped.
	byte spriteStart = 0, hotspotStart = 0, decorationStart = 0;

	for(byte i = 0;i < layers.length;i ++) {
	    layers[i].drawTiles(g);

	    if(hotspots != null && hotspots.length > 0) {
		for(byte o = hotspotStart;o < hotspots.length;o ++) {
		    if(camera.x + Globals.originX >= hotspots[o].position.x
		       && camera.x - Globals.originX - hotspots[o].bounds.width <= hotspots[o].position.x
		       && camera.y + Globals.originY >= hotspots[o].position.y
		       && camera.y - Globals.originY
		       - hotspots[o].bounds.height <= hotspots[o].position.y) {
			// The first visible hotspot on another layer ends this layer's pass. Items off screen
			// are passed over without stopping it.
			if(hotspots[o].layer != i) {
			    hotspotStart = o;

			    break;
			}

			hotspots[o].drawSprite(g);
		    }
		}
	    }

	    if(i == player.layer)
		player.drawSprite(g);

	    if(sprites != null && sprites.length > 0) {
		for(byte j = spriteStart;j < sprites.length;j ++) {
		    if( sprites[j] == null) {
			continue;
		    } else if(camera.x + Globals.originX >= sprites[j].position.x
		       && camera.x - Globals.originX - sprites[j].bounds.width - sprites[j].bounds.offsetX <= sprites[j].position.x
		       && camera.y + Globals.originY >= sprites[j].position.y
		       && camera.y - Globals.originY
		       - sprites[j].bounds.height - sprites[j].bounds.offsetY <= sprites[j].position.y) {
			if(sprites[j].layer != i) {
			    spriteStart = j;

			    break;
			}

			sprites[j].drawSprite(g);
		    }
		}
	    }

	    if(decorations != null && decorations.length > 0) {
		// Decorations are clipped to a playerX by playerY rectangle at the top-left of the screen.
		g.setClip(-g.getTranslateX(), -g.getTranslateY(), Globals.screenWidth, Globals.screenHeight);

		for(byte j = decorationStart;j < decorations.length;j ++) {
		    if(camera.x + Globals.originX >= decorations[j].position.x
		       && camera.x - Globals.originX - decorations[j].bounds.width <= decorations[j].position.x
		       && camera.y + Globals.originY >= decorations[j].position.y
		       && camera.y - Globals.originY
		       - decorations[j].bounds.height <= decorations[j].position.y) {
			// A decoration carries its own layer, so decorations must be ordered
			// by it for this early stop to work.
			if(decorations[j].layer != i) {
			    decorationStart = j;

			    break;
			}

			decorations[j].draw(g);
		    }
		}
	    }

	}
    }
}
