/*
 * Game sprite whose collision box, animation and fall behaviour are picked by a kind code in the
 * constructor. Each frame, move first retires the monster once it leaves a window around the
 * camera. For a moving monster it then applies gravity, then advances the animation and lets
 * MovingSprite update the position. The finished flag is set by leaving that window or by defeat.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends MovingSprite
{
	public byte kind;

	public Animation animation;

	public boolean moving = false;

	public boolean finished = false;

	/**
	 * Sets the start velocity from vecX and vecY, then fixes box, animation and layer per kind;
	 * bounds values are pixel offsets from position.
	 */
	public Monster(Widget sprite, int posX, int posY, byte vecX, byte vecY, byte kind, byte[][] seqs)
	{
		super(sprite, posX, posY);
		this.kind = kind;
		velocityX = vecX;
		velocityY = vecY;
		switch (kind)
		{
		case 6:
			bounds.offsetX = 2;
			bounds.offsetY = 5;
			bounds.width = 8;
			bounds.height = 7;
			animation = new Animation(seqs, 0);
			layer = 1;
			break;
		case 9:
			// Kind 9 takes its box and one sequence from the sign of vecX: negative uses offset 0
			// and seqs[0], otherwise offset 24 and seqs[1].
			if (vecX < 0)
			{
				bounds.offsetX = 0;
				bounds.offsetY = 13;
				bounds.width = 10;
				bounds.height = 5;
				animation = new Animation(new byte[][] { seqs[0] }, 0);
			}
			else
			{
				bounds.offsetX = 24;
				bounds.offsetY = 13;
				bounds.width = 10;
				bounds.height = 5;
				animation = new Animation(new byte[][] { seqs[1] }, 0);
			}
			layer = 1;
			break;
		case 17:
			bounds.offsetX = 11;
			bounds.offsetY = 5;
			bounds.width = 10;
			bounds.height = 8;
			animation = new Animation(seqs, 0);
			layer = 1;
			break;
		case 20:
			bounds.offsetX = 11;
			bounds.offsetY = 5;
			bounds.width = 10;
			bounds.height = 8;
			animation = new Animation(seqs, 0);
			layer = 1;
			break;
		case 25:
			bounds.offsetX = 10;
			bounds.offsetY = 0;
			bounds.width = 22;
			bounds.height = 9;
			animation = new Animation(seqs, 0);
			// ANIMATION HEADS
			if (velocityX > 0) animation.sequenceIndex = 0;
			else animation.sequenceIndex = 1;
			// Kind 25 uses sequence 0 for positive velocityX and 1 otherwise. It is the only kind
			// that starts moving, so only it gets gravity in move.
			animation.frameIndex = 0;
			layer = 1;
			moving = true;
			break;
		case 26:
			bounds.offsetX = 0;
			bounds.offsetY = 0;
			bounds.width = 10;
			bounds.height = 10;
			animation = new Animation(seqs, 0);
			animation.sequenceIndex = 0;
			animation.frameIndex = 0;
			layer = 1;
			moving = false;
		}
	}

	public final void move()
	{
		// CHECK TO SEE IF STILL VISIBLE
		// (WITHIN PLAYER'S MILIEU)
		if (GameLevel.world.camera.x + Globals.screenWidth < position.x ||
			GameLevel.world.camera.x - Globals.screenWidth - bounds.width - bounds.offsetX > position.x ||
			GameLevel.world.camera.y + Globals.screenHeight < position.y ||
			GameLevel.world.camera.y - Globals.screenHeight - bounds.height - bounds.offsetY > position.y)
		{
			// Retired when more than one screen width or height away from the camera; with camera
			// x 100 and screen width 128 that is right of x 228, or left of -28 minus box width
			// and offsetX.
			finished = true;
			return;
		}
		// CALCULATE GRAVITY
		if (moving)
		{
			// Kind 25 counts as grounded once its y reaches the first waypoint row of world sprite
			// 0 times tile height. defeat runs inside this block, so the fall increment, animation
			// step and super.move still run on that call.
			switch (kind)
			{
			case 25:
				// IS GROUNDED
				if (position.y >= ((Enemy)GameLevel.world.sprites[0]).waypoints[0][1] * Globals.tileSize.y)
					defeat();
				break;	
			}
			// FALL!
			velocityY += Globals.fallRate;
		}	
		// ADD FRAME
		animation.advance();
		// CALCULATE MOVEMENT
		super.move();
	}

	public final void defeat()
	{
		switch (kind)
		{
		case 25:
			velocityX = 0;
			velocityY = 0;
			moving = false;
			GameLevel.hitEffectTimer = new Timer(200);
			// The hit effect is centred on the sprite's horizontal middle and on y + 5, using the
			// size of image strip frame 7.
			GameLevel.hitEffectX = position.x + sprite.size.x / 2 - GameScreen.assets.imageStrip.frames[7].getWidth() / 2;
			GameLevel.hitEffectY = position.y + 5 - GameScreen.assets.imageStrip.frames[7].getHeight() / 2;
			break;
		}
		// Every kind ends finished here, whether or not the switch has a case for it.
		finished = true;
	}

	public final void drawSprite(Graphics g)
	{
		// PAINT
		sprite.paintClipped(
				g,
				position.x, position.y,
				animation.frames[animation.sequenceIndex][animation.frameIndex],
				true);
	}
}
