package unnamed;

/**
 * Pairs a texture (sprite) with a hitbox for collision.
 */
public final class SpriteSlot
{
    public Hitbox body;
    public Cell sprite;
    /**
     * Only topEdge and bottomEdge are set by the constructor; velocityX and velocityY start at 0.
     */
    public byte topEdge, bottomEdge, velocityX, velocityY;
    
    public SpriteSlot(Hitbox hitbox, Cell texture, byte topEdgeIndex, byte bottomEdgeIndex)
    {
        body = hitbox;
        sprite   = texture;
        topEdge    = topEdgeIndex;
        bottomEdge   = bottomEdgeIndex;
    }
}
