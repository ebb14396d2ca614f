/*
 * Draws one tiled map layer with parallax. The constructor sizes the map and computes how many
 * tiles a view needs. updateViewport then clamps the camera and picks the visible column and row
 * range, and drawTiles paints that range with the offset it stored. Layers share the static
 * lockedX/lockedY, so the order in which layers are constructed matters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * cells is indexed [column][row][layer]; negative entries are empty. scrollFactor is in tenths,
 * where 10 means the layer moves with the camera.
 */
public class MapLayer
{
	public Point minCamera = new Point(0, 0);
	public Point maxCamera = new Point(0, 0);
	public Point cameraOffset = new Point(0, 0);
	public Point mapSize = new Point(0, 0);
	public final Point viewTiles;
	public int firstColumn = 0;
	public int firstRow = 0;
	public int lastColumn;
	public int lastRow;
	public short tileCols;
	public short tileRows;
	public LevelData tileSet;
	public Point scrollFactor;
	public static int lockedX;
	public static int lockedY;
	public Point tileSize;
	public byte[][][] cells;

	public MapLayer(byte[][][] mapData, LevelData tileSet, Point scrollFactor, Point tileSize)
	{
		// tileSize must be set before setTileSet, which multiplies it by the counts setTiles fills
		// in; that is why these three steps run in this order.
		this.tileSize = tileSize;
		setTiles(mapData);
		setTileSet(tileSet);
		this.scrollFactor = scrollFactor;
		// This gives 10 extra tiles beyond the covered area. With screenWidth 176 and 16-pixel tiles:
		// 10 + 192/16 = 22.
		this.viewTiles = new Point(10 + (Globals.screenWidth + tileSize.x) / tileSize.x, 10 + (Globals.screenHeight + tileSize.y) / tileSize.y);
		// Starting parallax shift. For example, with scrollFactor.x 5 and originX 88: 88 * (5 -
		// 10) / 10 = -44 pixels.
		this.cameraOffset.x = Globals.originX * (scrollFactor.x - 10) / 10;
		this.cameraOffset.y = Globals.originY * (scrollFactor.y - 10) / 10;
		// lockedX and lockedY are static, so only a layer at factor 10 sets them, and every layer
		// built afterwards copies them into maxCamera. A slower layer built first gets whatever
		// value was left before.
		if(scrollFactor.x == 10)
		{
			lockedX = this.tileCols * tileSize.x - Globals.originX;
		}

		if(scrollFactor.y == 10)
		{
			lockedY = this.tileRows * tileSize.y - Globals.originY;
		}

		this.maxCamera.x = lockedX;
		this.maxCamera.y = lockedY;
	}

	public final void setTiles(byte[][][] mapData)
	{
		this.cells = mapData;
		// Reading cells[0] makes an empty outer array throw here. The row count comes from column
		// 0 alone, so every column must be at least that tall.
		this.tileCols = (short)this.cells.length;
		this.tileRows = (short)this.cells[0].length;
	}

	public final void setTileSet(LevelData tileSet)
	{
		this.tileSet = tileSet;
		this.mapSize.x = this.tileCols * this.tileSize.x;
		this.mapSize.y = this.tileRows * this.tileSize.y;
	}

	/**
	 * Clamps the caller's Point in place, so later users of cameraPos see the clamped value. The
	 * minimum is applied before the maximum, so if the limits cross, the maximum wins.
	 */
	public void updateViewport(Point cameraPos)
	{
		if(cameraPos.x < this.minCamera.x + Globals.originX)
		{
			cameraPos.x = this.minCamera.x + Globals.originX;
		}

		if(cameraPos.y < this.minCamera.y + Globals.originY)
		{
			cameraPos.y = this.minCamera.y + Globals.originY;
		}

		if(cameraPos.x > this.maxCamera.x)
		{
			cameraPos.x = this.maxCamera.x;
		}

		if(cameraPos.y > this.maxCamera.y)
		{
			cameraPos.y = this.maxCamera.y;
		}

		// Example: scrollFactor.x 5, 16-pixel tiles, cameraPos.x - originX = 200. The offset is
		// 200 * (-5) / 10 = -100, and firstColumn = max(0, (-100 + 200) / 16 - 5) = max(0, 6 - 5)
		// = 1. The -5 keeps a five-tile margin.
		this.cameraOffset.x = (cameraPos.x - Globals.originX) * (this.scrollFactor.x - 10) / 10;
		this.firstColumn = Math.max(0, (this.cameraOffset.x + cameraPos.x - Globals.originX) / this.tileSize.x - 5);
		this.cameraOffset.y = (cameraPos.y - Globals.originY) * (this.scrollFactor.y - 10) / 10;
		this.firstRow = Math.max(0, (this.cameraOffset.y + cameraPos.y - Globals.originY) / this.tileSize.y - 5);
		this.lastColumn = this.firstColumn + this.viewTiles.x;
		this.lastRow = this.firstRow + this.viewTiles.y;
		// The cut back to the last index keeps drawTiles inside the cells array.
		if(this.lastColumn >= this.tileCols)
		{
			this.lastColumn = this.tileCols - 1;
		}

		if(this.lastRow >= this.tileRows)
		{
			this.lastRow = this.tileRows - 1;
		}

	}

	public void drawTiles(Graphics graphics)
	{
		// The clip spans the viewTiles block starting at the first visible tile, shifted by
		// cameraOffset exactly as the tiles are.
		graphics.setClip(this.firstColumn * this.tileSize.x - this.cameraOffset.x,
			this.firstRow * this.tileSize.y - this.cameraOffset.y,
			this.viewTiles.x * this.tileSize.x,
			this.viewTiles.y * this.tileSize.y);
		
		for(int col = this.firstColumn; col <= this.lastColumn; ++col)
		{
			for(int row = this.firstRow; row <= this.lastRow; ++row)
			{
				// Null cells are skipped. Entries are drawn in ascending layer order, so later
				// entries paint over earlier ones.
				if(this.cells[col][row] != null)
				{
					for(byte v = 0; v < this.cells[col][row].length; ++v)
					{
						if(this.cells[col][row][v] > -1)
						{
							this.tileSet.tileSets[this.cells[col][row][v]].draw(graphics,
								this.tileSet.header,
								col * this.tileSize.x - this.cameraOffset.x,
								row * this.tileSize.y - this.cameraOffset.y);
						}
					}
				}
			}
		}

	}
}
