package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileMapView extends MapLayer
{
    public byte	offsetX, offsetY;		// Layer offset relative to other layers.
    public int startCol, startRow;	// Set to the viewport scroll.
    public int endCol, endRow;

    /**
     * Constructs a tile map layer.
     *
     * @param terrain	Table of tile indices in the terrain.
     * @param level	The level containing the tileset to use.
     * @param scrollFactor	Scroll speed factor of this layer, in tenths.
     * @param offsetX	Scroll speed factor relative to top-level layers.
     * @param offsetY	Scroll speed factor relative to top-level layers.
     * @param tileSize	The size of one tile in pixels.
     */
    public TileMapView(byte[][][] terrain, LevelData level, Point scrollFactor, byte offsetX, byte offsetY, Point tileSize)
    {
        super(terrain, level, scrollFactor, tileSize);

        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Computes scroll offsets to fit this layer in the view.
     *
     * @param anchor	Top-left position, such as by using Globals.originX/Y to indicate a window edge.
     */
    public final void updateViewport(Point anchor)
    {
        // offsetX 10 scrolls with the anchor; smaller values give parallax, e.g. offsetX 5 and a
        // 100 pixel move gives scroll.x = -50.
        cameraOffset.x	= ((anchor.x - Globals.originX) * (offsetX - 10)) / 10;
        cameraOffset.y	= ((anchor.y - Globals.originY) * (offsetY - 10)) / 10;

        // Clamped at 0 so a negative scroll never starts before the first column.
        startCol	= Math.max(0, (cameraOffset.x + anchor.x - Globals.originX) / tileSize.x);
        startRow	= Math.max(0, (cameraOffset.y + anchor.y - Globals.originY) / tileSize.y);

        endCol		= startCol + viewTiles.x;
        endRow		= startRow + viewTiles.y;
    }

    public final void drawTiles(Graphics g)
    {
        for (int col = startCol; col < endCol; col++)
        {
            for (int row = startRow; row < endRow; row++)
            {
                // offsetX and offsetY also shift tile lookup, so columns before the offset and
                // past the map are skipped.
                if (col - offsetX >= 0 && row - offsetY >= 0 && col - offsetX < tileCols && row - offsetY < tileRows && cells[col - offsetX][row - offsetY] != null)
                {
                    // Each cell may stack several tileset indices; negative entries mean no tile
                    // at that depth.
                    for (byte i = 0; i < cells[col - offsetX][row - offsetY].length; i++)
                        if (cells[col - offsetX][row - offsetY][i] > -1)
                            tileSet.tileSets[cells[col - offsetX][row - offsetY][i]].draw(g, tileSet.header, (col * tileSize.x) - cameraOffset.x, (row * tileSize.y) - cameraOffset.y);
                }
            }
        }
    }
}
