package unnamed;

/**
 * Pairs a texture (sprite) with a hitbox for collision.
 */
public final class SpriteSlot
{
    public Hitbox body;
    public Cell sprite;
    /**
     * Only frame and column are set by the constructor; row and state start at 0.
     */
    public byte frame, column, row, state;
    
    public SpriteSlot(Hitbox hitbox, Cell texture, byte frameIndex, byte columnIndex)
    {
        body = hitbox;
        sprite   = texture;
        frame    = frameIndex;
        column   = columnIndex;
    }
}
