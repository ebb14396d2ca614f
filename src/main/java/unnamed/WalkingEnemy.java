/*
 * Moves a sprite through fallRate-driven fall, button input and contact with the SpriteSlot
 * entries passed in, keeping a byte state that its methods read and write. State 0 is set on
 * landing on a top edge. State 1 is set for fast vertical motion, jumps or hitting a slot from
 * below. State 2 follows a climbSpeed move from top or side contact, and the collision methods
 * never overwrite state 3. resolveVerticalCollision and rideMovingPlatforms snap position.y to the
 * smallest qualifying slot origin.y, and the first also recomputes topContact and sideContact,
 * which updateFromInput reads to choose vertical moves. rideMovingPlatforms stores a slot's
 * velocity in platformVelX and platformVelY; moveHorizontal and moveVertical add these to
 * position, and updateFromInput adds them to climb velocities.
 */
package unnamed;

public class WalkingEnemy extends MovingSprite
{
	/**
	 * Added to both velocityY and moveTimer on each moveVertical call outside state 2.
	 */
	public byte              fallRate = Globals.fallRate;
	/**
	 * Reset on landing, on each snap in rideMovingPlatforms and when a climb starts; in state 0
	 * moveVertical leaves it at exactly fallRate, and elsewhere it grows as a byte, wrapping past
	 * 127.
	 */
	public byte              moveTimer = 0;
	
	public byte              state;
	public byte              jumpSpeed = Globals.jumpSpeed;
	
	/**
	 * Both contact flags are cleared at the start of every resolveVerticalCollision call and set
	 * again only from solid slots in its loop; rideMovingPlatforms never touches them.
	 */
	public boolean           topContact = false;
	public boolean           sideContact = false;
	
	/**
	 * Non-null while an idle countdown runs in state 0; while it is set, neither collision method
	 * changes state.
	 */
	public Timer             timer;
	
	public byte              moveSpeed = Globals.moveSpeed;
	public byte              climbSpeed = Globals.climbSpeed;
	/**
	 * Scaled by 1000 when the idle Timer is built, so 3 gives new Timer(3000); 0 disables the idle
	 * branch entirely.
	 */
	public byte              timerDelay = 0;
	/**
	 * Set once the idle timer has expired and consumed by the block at the end of updateFromInput
	 * on the next button press.
	 */
	public boolean           timerExpired = false;
	
	/**
	 * Zeroed at the start of every rideMovingPlatforms call, so these hold a slot's velocity only
	 * while the sprite is found standing on one.
	 */
	public byte              platformVelX = 0;
	public byte              platformVelY = 0;
	
	public byte              health = 1;
	
	/**
	 * When false, all four collision methods return before examining any slot.
	 */
	public boolean           collides = true;
	public boolean           alive = true;
	public boolean           visible = true;
	
	public WalkingEnemy(Widget w, int x, int y)
	{
		super(w, x, y);
		
		this.layer = Globals.defaultLayer;
	}
	
	public void die() {}
	public void moveHorizontal()
	{
		// The platform carry is added before the parent's own horizontal step.
		this.position.x += this.platformVelX;
		super.moveHorizontal();
	}
	public void moveVertical()
	{
		// States 0 and 2 restart moveTimer, and state 2 also skips the fallRate increment, so
		// velocityY does not grow there.
		if (this.state == 2 || this.state == 0)
			this.moveTimer = 0;
		
		if (this.state != 2)
		{
			this.moveTimer += this.fallRate;
			this.velocityY += this.fallRate;
		}
		
		// The speed limit is one pixel less than tileSize.y minus one. With a height of
		// 16 the limit is 14, so the sprite cannot move farther than about a tile in one frame and
		// skip a surface.
		final int maxSpeed = Globals.tileSize.y - 2;
		
		if (this.velocityY > maxSpeed)
			this.velocityY = (byte) maxSpeed;
		if (this.velocityY < -maxSpeed)
			this.velocityY = (byte) -maxSpeed;
		
		// The vertical carry is added to position directly, so the clamp above does not limit it.
		this.position.y += this.platformVelY;
		
		super.moveVertical();
	}
	public void updateAnimation()
	{
		
		
	}
	
	/**
	 * Applies only to the side the sprite is moving toward. A slot with flag 0x10 is skipped, and
	 * the slot must also carry flag 4 on the right or flag 8 on the left. Its top must sit more
	 * than Globals.stepHeight above the sprite's feet, so low edges do not block the sprite.
	 */
	public void stopAtWalls(SpriteSlot[] stack)
	{
		if (stack == null || !this.collides) return;
		
		if (this.velocityX > 0)
		{
			for (byte iter = 0;iter<stack.length;iter++)
			{
				if ((stack[iter].sprite.flags & 0x10) <= 0 && stack[iter].body.origin.x > this.position.x + this.bounds.offsetX && (this.position.y + this.bounds.offsetY + this.bounds.height) - stack[iter].body.origin.y > Globals.stepHeight && (stack[iter].sprite.flags & 4) > 0)
				{
					// Example: origin.x 100, offsetX 2 and width 12 give position.x 85, so the
					// bounds span 87 to 99, one pixel short of the slot.
					this.position.x = stack[iter].body.origin.x - this.bounds.offsetX - this.bounds.width - 1;
					this.velocityX = 0;
				}
			}
		}
		else if (this.velocityX < 0)
		{
			for (byte iter = 0;iter<stack.length;iter++)
			{
				if ((stack[iter].sprite.flags & 0x10) <= 0 && stack[iter].body.origin.x < this.position.x + this.bounds.offsetX && (this.position.y + this.bounds.offsetY + this.bounds.height) - stack[iter].body.origin.y > Globals.stepHeight && (stack[iter].sprite.flags & 8) > 0)
				{
					// Puts the bounds' left edge at origin.x plus width plus 1, one pixel past the
					// slot's right side.
					this.position.x = stack[iter].body.origin.x + stack[iter].body.width + 1 - this.bounds.offsetX;
					this.velocityX = 0;
				}
			}
		}
	}
	/**
	 * Unlike stopAtWalls, checks both sides whatever velocityX is, includes the slot's velocityY
	 * in the foot-height test, and leaves the sprite flush against the slot with no one-pixel gap.
	 */
	public final void pushOutOfWalls(SpriteSlot[] stack)
	{
		if (stack == null || !this.collides) return;
		
		for (byte iter = 0;iter<stack.length;iter++)
		if ((stack[iter].sprite.flags & 0x10) <= 0)
		{
			if (stack[iter].body.origin.x > this.position.x + this.bounds.offsetX && (this.position.y + this.bounds.offsetY + this.bounds.height + stack[iter].velocityY) - stack[iter].body.origin.y > Globals.stepHeight && (stack[iter].sprite.flags & 4) > 0)
			{
				this.position.x = stack[iter].body.origin.x - this.bounds.offsetX - this.bounds.width;
				this.velocityX = 0;
			}
			if (stack[iter].body.origin.x < this.position.x + this.bounds.offsetX && (this.position.y + this.bounds.offsetY + this.bounds.height + stack[iter].velocityY) - stack[iter].body.origin.y > Globals.stepHeight && (stack[iter].sprite.flags & 8) > 0)
			{
				this.position.x = stack[iter].body.origin.x + stack[iter].body.width - this.bounds.offsetX;
				this.velocityX = 0;
			}
		}
	}
	/**
	 * Snaps the sprite against the nearest slot in its direction of travel, onto a top edge when
	 * falling (state 0) or just below a slot when rising or still (state 1); state 2 still gets
	 * contact flags but is never snapped.
	 */
	public void resolveVerticalCollision(SpriteSlot[] stack)
	{
		int closestY = -1;
		int first;
		
		this.topContact = false;
		this.sideContact = false;
		
		// A speed of 4 or more either way sets state 1, unless the state is 2 or 3 or the idle
		// timer runs.
		if (this.state != 3 && this.state != 2 && (this.velocityY > 3 || this.velocityY < -3) && this.timer == null)
			this.state = 1;
		
		if (stack == null || !this.collides) return;
		
		// stays 1 until the first candidate surface has been taken
		first = 1;
		
		if (this.velocityY > 0)
		{
			for (byte iter = 0;iter<stack.length;iter++)
			if ((stack[iter].sprite.flags & 0x10) <= 0)
			{
				boolean solid = false;
				if (stack[iter].sprite.solid) solid = true;
				
				// Contact needs the sprite's horizontal centre strictly inside the middle half of
				// the slot body: with body x 0, offsetX 0 and width 16, the centre must lie
				// between 4 and 12 exclusive.
				if (solid && this.position.x + this.bounds.offsetX + this.bounds.width / 2 > stack[iter].body.origin.x + stack[iter].body.offsetX + stack[iter].body.width / 4 && this.position.x + this.bounds.offsetX + this.bounds.width / 2 < stack[iter].body.origin.x + stack[iter].body.offsetX + stack[iter].body.width - stack[iter].body.width / 4)
				{
					// Top contact means the sprite's mid-height is at or above the slot's top.
					if (this.position.y + this.bounds.offsetY + this.bounds.height / 2 <= stack[iter].body.origin.y)
						this.topContact = true;
					
					// Side contact means the mid-height lies within the slot's vertical span.
					if (this.position.y + this.bounds.offsetY + this.bounds.height * 2 / 4 >= stack[iter].body.origin.y && this.position.y + this.bounds.offsetY + this.bounds.height * 2 / 4 <= stack[iter].body.origin.y + stack[iter].body.height)
						this.sideContact = true;
				}
				
				// A slot's topEdge of -1 means it has no edge height to check, and a topEdge below
				// -1 excludes the slot. The test uses the previous frame's position (position
				// minus velocityY), so a fast fall still finds a surface it crossed.
				if (stack[iter].topEdge >= -1 && (stack[iter].topEdge == -1 || stack[iter].sprite.topEdges[stack[iter].topEdge] < Globals.tileSize.y) && this.bounds.origin.y + this.bounds.offsetY + this.bounds.height * 3 / 4 - this.velocityY <= stack[iter].body.origin.y)
				{
					// Keeps the smallest origin.y among the candidates, which is the highest
					// surface. The first flag takes the first one unconditionally.
					if (first != 0)
					{
						closestY = stack[iter].body.origin.y;
						first = 0;
					}
					else if (closestY >= stack[iter].body.origin.y)
						closestY = stack[iter].body.origin.y;
				}
			}
			
			// A candidate at negative y leaves closestY below 0, so no snap happens.
			if (closestY >= 0 && this.state != 2)
			{
				// Puts the bounds' bottom on the surface: closestY 160, height 16 and offsetY 0
				// give position.y 144.
				this.position.y = closestY - this.bounds.height - this.bounds.offsetY;
				this.moveTimer = 0;
				this.velocityY = 0;
				
				if (this.state != 3 && this.timer == null)
					this.state = 0;
			}
		}
		else if (this.velocityY <= 0)
		{
			for (byte iter = 0;iter<stack.length;iter++)
			if ((stack[iter].sprite.flags & 0x10) <= 0)
			{
				boolean solid = false;
				if (stack[iter].sprite.solid) solid = true;
				
				if (solid && this.position.x + this.bounds.offsetX + this.bounds.width / 2 > stack[iter].body.origin.x + stack[iter].body.offsetX + stack[iter].body.width / 4 && this.position.x + this.bounds.offsetX + this.bounds.width / 2 < stack[iter].body.origin.x + stack[iter].body.offsetX + stack[iter].body.width - stack[iter].body.width / 4)
				{
					// While rising or still, top contact also needs the sprite's bottom to reach
					// the slot top.
					if (this.position.y + this.bounds.offsetY + this.bounds.height / 2 <= stack[iter].body.origin.y && this.position.y + this.bounds.offsetY + this.bounds.height >= stack[iter].body.origin.y)
						this.topContact = true;
					
					// Side contact here samples three-quarter height instead of mid-height.
					if (this.position.y + this.bounds.offsetY + this.bounds.height * 3 / 4 >= stack[iter].body.origin.y && this.position.y + this.bounds.offsetY + this.bounds.height * 3 / 4 <= stack[iter].body.origin.y + stack[iter].body.height)
						this.sideContact = true;
				}
				
				// Candidates are slots whose origin.y is at or above the sprite's previous
				// mid-height; the smallest origin.y again wins.
				if (stack[iter].bottomEdge >= -1 && (stack[iter].bottomEdge == -1 || stack[iter].sprite.bottomEdges[stack[iter].bottomEdge] < Globals.tileSize.y) && this.bounds.origin.y + this.bounds.offsetY + this.bounds.height / 2 - this.velocityY >= stack[iter].body.origin.y)
				{
					if (first != 0)
					{
						closestY = stack[iter].body.origin.y;
						first = 0;
					}
					else if (closestY >= stack[iter].body.origin.y)
						closestY = stack[iter].body.origin.y;
				}
			}
			
			if (closestY >= 0 && this.state != 2)
			{
				// Places the bounds' top one pixel below closestY.
				this.position.y = closestY - this.bounds.offsetY + 1;
				this.moveTimer = 0;
				this.velocityY = 0;
				
				if (this.state != 3 && this.timer == null)
					this.state = 1;
			}
		}
	}
	
	/**
	 * Snaps like resolveVerticalCollision but skips the solid and middle-half tests and sets no
	 * contact flags; on landing it also takes the carry velocity.
	 */
	public final void rideMovingPlatforms(SpriteSlot[] stack)
	{
		this.platformVelX = 0;
		this.platformVelY = 0;
		if (stack == null || !this.collides) return;
		
		if (this.state != 3 && this.state != 2 && (this.velocityY > 3 || this.velocityY < -3) && this.timer == null)
			this.state = 1;
		
		int closestY = -1;
		int first;
		
		first = 1;
		// A velocityY of zero takes the landing branch, so a resting sprite is matched to its slot
		// again on every call.
		if (this.velocityY >= 0)
		{
			for (byte iter = 0;iter<stack.length;iter++)
			if ((stack[iter].sprite.flags & 0x10) <= 0)
			if ( stack[iter].topEdge >= -1 && (stack[iter].topEdge == -1 || stack[iter].sprite.topEdges[stack[iter].topEdge] < Globals.tileSize.y) && this.position.y + this.bounds.offsetY + this.bounds.height / 2 - this.velocityY <= stack[iter].body.origin.y)
			{
				if (first != 0)
				{
					closestY = stack[iter].body.origin.y;
					first = 0;
				}
				else if (closestY >= stack[iter].body.origin.y)
					closestY = stack[iter].body.origin.y;
			}
			
			if (closestY >= 0)
			{
				this.position.y = closestY - this.bounds.height - this.bounds.offsetY;
				this.moveTimer = 0;
				// The carry is read from stack[0] whichever slot gave closestY.
				this.platformVelX = stack[0].velocityX;
				this.velocityY = 0;
				this.platformVelY = stack[0].velocityY;
				// A vertically moving slot adds twice fallRate: slot velocityY 2 with fallRate 1
				// gives platformVelY 4.
				if (stack[0].velocityY != 0)
					this.platformVelY += this.fallRate * 2;
				
				if (this.state != 3 && this.timer == null)
					this.state = 0;
			}
		}
		else if (this.velocityY < 0)
		{
			// The rising test uses the current mid-height without subtracting velocityY.
			for (byte iter = 0;iter<stack.length;iter++)
			if ((stack[iter].sprite.flags & 0x10) <= 0)
			if ( stack[iter].bottomEdge >= -1 && (stack[iter].bottomEdge == -1 || stack[iter].sprite.bottomEdges[stack[iter].bottomEdge] < Globals.tileSize.y) && this.bounds.origin.y + this.bounds.offsetY + this.bounds.height / 2 >= stack[iter].body.origin.y)
			{
				if (first != 0)
				{
					closestY = stack[iter].body.origin.y;
					first = 0;
				}
				else if (closestY >= stack[iter].body.origin.y)
					closestY = stack[iter].body.origin.y;
			}
			
			if (closestY >= 0)
			{
				this.position.y = closestY - this.bounds.offsetY + 1;
				this.moveTimer = 0;
				this.velocityY = 0;
				
				if (this.state != 3 && this.timer == null)
					this.state = 1;
			}
		}
	}
	
	public void interactWithItems(PathSprite[] stack) {}
	
	/* Applies the four inputs to the current movement state:
	   button1 and button2 start vertical moves on contact,
	   buttonL and buttonR move left and right.
	*/
	public final void updateFromInput(boolean button1, boolean button2, boolean buttonL, boolean buttonR)
	{
		// Any sideways press cancels button2, so it never starts a downward move together with
		// horizontal input.
		if (button2 && (buttonL || buttonR))
			button2 = false;
		
		switch (this.state)
		{
			case 0:
			{
				// velocityX is cleared first, so the idle test below depends only on the buttons,
				// velocityY and timerDelay.
				this.velocityX = 0;
				
				// While idle with a delay set, the first call creates the timer and later calls
				// flag its expiry; the return skips all other input handling.
				if (!button1 && !button2 && !buttonL && !buttonR && this.velocityX == 0 && this.velocityY == 0 && this.timerDelay > 0)
				{
					if (this.timer == null)
						this.timer = new Timer(this.timerDelay*1000);
					else if (this.timer.isExpired())
						this.timerExpired = true;
					return;
				}
				// Input or motion drops a running countdown, but an already set timerExpired stays
				// until the final block.
				if (this.timer != null)
					this.timer = null;
				
				// ----------------------------------------------------------
				// Press button2 on top contact or button1 on side contact
				// ----------------------------------------------------------
				if (button1 && button2) {}
				else
				{
					// Climb velocities add platformVelY and take platformVelX, so the sprite keeps
					// the platform's motion.
					if (this.topContact && button2)
					{
						this.velocityY = (byte)(this.climbSpeed + this.platformVelY);
						this.velocityX = this.platformVelX;
						this.moveTimer = 0;
						state = 2;
					}
					
					if (this.sideContact)
					{
						if (button1)
						{
							this.velocityY = (byte)(-this.climbSpeed + this.platformVelY);
							this.velocityX = this.platformVelX;
							this.moveTimer = 0;
							state = 2;
						}
					}
					else if (button1)
					{
						// Without side contact, button1 is a jump at jumpSpeed.
						this.velocityY = this.jumpSpeed;
						this.state = 1;
					}
				}
				
				// ----------------------------------------------------------
				// Press buttonL & buttonR, or neither - stop moving
				// Press buttonL - start moving left
				// Press buttonR - start moving right
				// ----------------------------------------------------------
				if (buttonL && buttonR) this.velocityX = 0;
				else if (!buttonL && !buttonR) this.velocityX = 0;
				else
				{
					// This runs after the vertical actions, so a held direction replaces the
					// platformVelX they set.
					if (buttonL)		this.velocityX = (byte)-this.moveSpeed;
					else if (buttonR)	this.velocityX = this.moveSpeed;
				}
				break;
			}
			case 1:
			{
				// ----------------------------------------------------------
				// Press buttonL & buttonR, or neither - stop moving
				// ----------------------------------------------------------
				if (buttonL && buttonR) this.velocityX = 0;
				else if (!buttonL && !buttonR) this.velocityX = 0;
				else
				{
					if (buttonL)
						this.velocityX = (byte)-this.moveSpeed;
					else if (buttonR)
						this.velocityX = this.moveSpeed;
				}
				
				// In state 1 these checks come after the horizontal input, so starting a climb
				// replaces its velocityX with platformVelX.
				if (this.topContact && button2)
				{
					this.velocityY = (byte)(this.climbSpeed + this.platformVelY);
					this.velocityX = this.platformVelX;
					this.moveTimer = 0;
					this.state = 2;
				}
				
				if (this.sideContact && button1)
				{
					this.velocityY = (byte)(-this.climbSpeed + this.platformVelY);
					this.velocityX = this.platformVelX;
					this.moveTimer = 0;
					this.state = 2;
				}
				
				break;
			}
			case 2:
			{
				// Losing both contacts returns state 2 to 1.
				if (!this.topContact && !this.sideContact)
				{
					this.state = 1;
				}
				else
				{
					this.moveTimer = 0;
					this.velocityY = 0;
					
					// Press button1 & button2, or neither -> stay
					// Press button1 on side contact -> move upward
					// Press button2 on top contact -> move downward, else fall
					if ((button1 && button2) || (!button1 && !button2))
						this.velocityY = 0;
					else
					{
						// Clearing the locals keeps the two checks below from seeing sideways
						// input while a single vertical button is held.
						buttonL = false;
						buttonR = false;
						
						if (button1 && this.sideContact)
							this.velocityY = (byte)-this.climbSpeed;
						if (button2)
						{
							if (this.topContact)
								this.velocityY = this.climbSpeed;
							else
								this.state = 1;
						}
					}
				}
				
				// Without side contact, button1 or a sideways press (with button2 released) enters
				// state 3.
				if (!this.sideContact && !button2 && (button1 || buttonR || buttonL))
				{
					this.velocityY = 0;
					this.state = 3;
				}
				
				// Sideways input that did not lead to state 3 returns the sprite to state 1.
				if (this.state != 3 && (buttonL || buttonR))
					this.state = 1;
				
				break;
			}
			// State 3 takes no input here; only the timer block below changes it in this method.
			default:
				break;
		}
		
		// After expiry, any press ends the countdown, setting state 1 for button1 and 0 otherwise;
		// it runs after the switch and overrides the state chosen there.
		if (this.timerExpired && (button1 || button2 || buttonR || buttonL))
		{
			if (button1) this.state = 1;
			else this.state = 0;
			
			this.timer = null;
			this.timerExpired = false;
		}
	}
}
