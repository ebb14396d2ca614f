package unnamed;

public final class Animation
{
    public byte[][] frames;
    public Timer timer;

    public byte frameIndex = 0, sequenceIndex = 0;

    /**
     * Constructs an animation.  If frameTime is 0, or less, automatic switching will be disabled.
     *
     * @param frameTable            Animation cycles in a table.
     * @param frameTime     The delay between images.
     */
    public Animation(byte[][] frameTable, int frameTime)
    {
        frames = frameTable;

        // A null timer makes advance step one frame on every call.
        if (frameTime <= 0)
            timer = null;
        else
            timer = new Timer(frameTime);
    }

    /**
     * Advances one frame when necessary.
     */
    public final void advance()
    {
        if (timer != null)
        {
            if (timer.isExpired())
                frameIndex = (byte)((frameIndex + 1) % frames[sequenceIndex].length);
        }
        else
            frameIndex = (byte)((frameIndex + 1) % frames[sequenceIndex].length);
    }
}
