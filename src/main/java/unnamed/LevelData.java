package unnamed;

/*
 * Descriptions for a level.
 */
public final class LevelData
{
    public Widget  		header;
    public Cell[]	tileSets;

    public int[]	ids;
    public byte[]	cells, flags, heights;
    public String	name;

    /**
     * Only the header and tile sets are kept; the other arguments are ignored.
     */
    public LevelData(Widget headers, Cell[] textures, PathSprite[] strides, Animation[] idleCycle)
    {
        header = headers;
        tileSets = textures;
    }
}
