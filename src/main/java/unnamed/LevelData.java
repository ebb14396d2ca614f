/*
 * Holds a level's header widget and tile cells; the id, palette, transform and scale arrays and
 * the name start null until assigned.
 */
package unnamed;

/*
 * Descriptions for a level.
 */
public final class LevelData
{
    public Widget  		header;
    public Cell[]	tileSets;

    public int[]	ids;
    public byte[]	palettes, transforms, scales;
    public String	name;

    public LevelData(Widget header, Cell[] tileSets, PathSprite[] hotspots, Animation[] animations)
    {
        this.header = header;
        this.tileSets = tileSets;
    }
}
