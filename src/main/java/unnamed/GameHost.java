/*
 * Builds the shared text renderer, tile sheet and border frame from frames 0 to 2 of one image
 * strip, and releases them again. These three sit in static fields, so every instance and every
 * reader sees whichever load ran last.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameHost
{
	public static TextRenderer renderer;
	public static BorderFrame panel;
	public static SpriteSheet tileSheet;
	public ImageStrip imageBank;
	public ImageStrip tileBank;
	public ImageStrip enemyBank;
	public ImageStrip itemBank;
	public ImageStrip imageStrip;
	public Image[] images;
	public Image[] fontImages;

	public GameHost()
	{
	}

	public GameHost(ImageStrip strip)
	{
		this.imageBank = strip;
		this.loadAssets(this.imageBank);
	}

	public final void loadAssets(ImageStrip strip)
	{
		this.imageBank = strip;
		SpriteSheet fontSheet = new SpriteSheet(this.imageBank.frames[1], new Point(11, 8));
		renderer = new BitmapFont("0123456789#abcdefghijklmnopqrstuvwxyz_:?!ãõ.âêôçáéíóú-,%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%", fontSheet);
		tileSheet = new SpriteSheet(this.imageBank.frames[0], new Point(6, 1));
		panel = new BorderFrame(this.imageBank.frames[2]);
	}

	/**
	 * Clears only the three shared assets and imageBank before requesting collection; the other
	 * banks and image arrays keep their references.
	 */
	public final void releaseAssets()
	{
		tileSheet = null;
		panel = null;
		renderer = null;
		this.imageBank = null;
		System.gc();
	}
}
