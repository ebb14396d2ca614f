/*
 * Player control, physics and animation built on top of WalkingEnemy. applyInput records where a
 * jump starts and hands input to updateFromInput; holding up then adds lift for a limited rise.
 * The movement overrides slow motion while ducking. resolveVerticalCollision lands the player on
 * active objects and reacts to flagged tiles by ending the lift, killing the player, or removing a
 * tile and spawning a moving object. updateAnimation picks sequences from state and velocity.
 * bounceOff and drawSprite share effectTimer to run the hit pose and the blinking that follows it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import oliver.Midlet;

/**
 * Player sprite. super.health starts at 5 and serves as a hit counter: each hit in bounceOff
 * lowers it, reaching 0 costs a life, and items 14 and 16 raise or restore it. lives starts at 0,
 * so the first die() call ends the game.
 */
public final class Player extends WalkingEnemy {
	/**
	 * sequenceIndex picks a row of animator.frames and frameIndex a column; that entry is the
	 * strip frame drawSprite paints.
	 */
	public Animation animator;
	public boolean ducking = false;
	/**
	 * Counts calls to moveVertical while ducking; gravity is skipped on every third call.
	 */
	public byte duckStep = 0;
	public short coinCount = 0;
	public byte lives = 0;
	public String coinLabel = "x0";
	/**
	 * Null when no hit is in progress. A 50 ms timer marks the hit pose and a 2000 ms timer marks
	 * the blinking that follows. bounceOff ignores hits while this is non-null.
	 */
	public Timer effectTimer = null;
	/**
	 * The y where the current jump began, or -1 when no lift may be added.
	 */
	public int jumpStartY = -1;

	public Player(Widget sprite, int x, int y, byte initialFrame, Animation animation) {
		super(sprite, x, y);
		super.jumpSpeed = -5;
		// Insets the collision box by 5 pixels on the left, right and top; the bottom edge stays
		// at the sprite's bottom.
		super.bounds.offsetX = 5;
		super.bounds.offsetY = 5;
		super.bounds.width -= 10;
		super.bounds.height -= 5;
		super.timerDelay = 4;
		super.health = 5;
		this.animator = animation;
		this.animator.frameIndex = initialFrame;
		super.collides = true;
	}

	public final void applyInput(boolean reg_up, boolean reg_dn,
			boolean reg_lf, boolean reg_rt) {
		// Sequences 7 and 8 are the hit poses set by bounceOff; input is ignored until updateAnimation
		// moves the player out of them.
		if (this.animator.sequenceIndex == 7
				|| this.animator.sequenceIndex == 8) {
			return;
		}
		// Sequences 6, 17 and 18 are the idle sequences chosen in updateAnimation. Any key only
		// resets to sequence 0 and is otherwise consumed for that update.
		if ((this.animator.sequenceIndex == 6
				|| this.animator.sequenceIndex == 18 || this.animator.sequenceIndex == 17)
				&& (reg_dn || reg_up || reg_rt || reg_lf)) {
			this.animator.sequenceIndex = 0;
			this.animator.frameIndex = 0;
			return;
		}
		// The start height is recorded once per press, only while in state 0 and with down not
		// held. Releasing up clears it, so letting go early ends the lift.
		if (super.state == 0) {
			if (reg_up) {
				if (!reg_dn && this.jumpStartY < 0) {
					this.jumpStartY = super.position.y;
				}
			} else if (this.jumpStartY >= 0) {
				this.jumpStartY = -1;
			}
		}
		super.updateFromInput(reg_up, reg_dn, reg_lf, reg_rt);
		// This holds only on the first update after state becomes 1, while y still equals
		// jumpStartY, so the sound plays once per jump.
		if (reg_up && !reg_dn && super.state == 1
				&& this.jumpStartY == super.position.y) {
			Device.sound.play((byte) 9, (byte) 1);
		}
		// Holding up subtracts 2 * acceleration while moveVertical adds 1 * acceleration, so the
		// net is upward until the player is 20 pixels above the start. Clearing jumpStartY then
		// stops the boost for the rest of that jump.
		if (super.state == 1 && reg_up && this.jumpStartY >= 0) {
			if (this.jumpStartY - super.position.y < 20) {
				super.velocityY -= 2 * super.fallRate;
			} else {
				this.jumpStartY = -1;
			}
		}
	}

	public final void die() {
		// The game-over branch clears timers, motion and contact flags, disables the sprite, and
		// hands control to Midlet.flags 5 with deathStep 0. Any other outcome restarts the level.
		this.lives--;
		if (this.lives < 0) {
			Device.sound.stop();
			this.effectTimer = null;
			super.timerExpired = false;
			super.timer = null;
			super.active = false;
			super.collides = false;
			super.shown = false;
			super.state = 0;
			this.jumpStartY = -1;
			super.topContact = false;
			super.sideContact = false;
			super.velocityX = 0;
			super.velocityY = 0;
			Midlet.device.vibrate(1000);
			GameLevel.deathStep = 0;
			Midlet.flags = 5;
			super.visible = true;
		} else {
			GameScreen.level.restart();
		}
	}

	public final void moveHorizontal() {
		if (this.ducking) {
			// Integer truncation shrinks speed on each call if nothing restores it: 7, 5, 3, 2, 1,
			// 0.
			super.velocityX = (byte) (3 * super.velocityX / 4);
		}
		super.moveHorizontal();
	}

	public final void moveVertical() {
		// State 2 gets no gravity, and states 0 and 2 restart moveTimer. While ducking, gravity is
		// added on two of every three calls.
		if ((super.state == 2) || (super.state == 0)) {
			super.moveTimer = 0;
		}
		if(super.state != 2) {
			if (this.ducking) {
				if (this.duckStep >= 2) {
					this.duckStep = 0;
				} else {
					super.moveTimer += super.fallRate;
					super.velocityY += super.fallRate;
					this.duckStep++;
				}
			} else {
				super.moveTimer += super.fallRate;
				super.velocityY += super.fallRate;
			}
		}
		// With 16-pixel tiles, speed is held between -16 and 14, so one downward step is always
		// shorter than a tile.
		if (super.velocityY > Globals.tileSize.y - 2) {
			super.velocityY = (byte) (Globals.tileSize.y - 2);
		}
		if (super.velocityY < -Globals.tileSize.y) {
			super.velocityY = (byte) (-Globals.tileSize.y);
		}
		super.position.y += super.velocityY;
		super.position.y += super.platformVelY;
	}

	public final void resolveVerticalCollision(SpriteSlot[] ssa) {
		// After the base resolution, the player is stood on any overlapping active object: feet
		// are snapped to its top edge. Example: top 100, offsetY 5, height 20 gives y = 75, so the
		// box spans 80 to 100. A vertically moving object leaves the state at 1.
		super.resolveVerticalCollision(ssa);
		if (GameLevel.activeObjects != null
				&& GameLevel.activeObjects.length > 0) {
			for (byte c = 0; c < GameLevel.activeObjects.length; c++) {
				if ((GameLevel.activeObjects[c] != null)
						&& (super.collidesWith(GameLevel.activeObjects[c]))) {
					super.position.y = (GameLevel.activeObjects[c].bounds.origin.y
							- super.bounds.offsetY - super.bounds.height);
					if (GameLevel.activeObjects[c].velocityY == 0) {
						super.state = 0;
					} else {
						super.state = 1;
					}
				}
			}
		}
		if ((ssa == null) || (ssa.length == 0)) {
			return;
		}
		short s;
		byte t = -1;
		// Flag 0x1 with the slot's vertical midpoint above the player ends the jump lift. Flag
		// 0x40 kills the player. Flag 0x20 triggers tile removal; every path out of that branch
		// returns, so at most one such slot is handled per call.
		for (byte c = 0; c < ssa.length; c++) {
			if (((ssa[c].sprite.flags & 0x1) > 0)
					&& (ssa[c].body.origin.y
							+ ssa[c].body.height / 2 < super.position.y)) {
				this.jumpStartY = -1;
			}
			if ((ssa[c].sprite.flags & 0x40) > 0) {
				die();
				return;
			}
			if ((ssa[c].sprite.flags & 0x20) > 0) {
				// The cell is under the box's horizontal centre, 6 pixels below its bottom.
				// Example: x 40, offsetX 5, width 14, y 60, offsetY 5, height 20, 16-pixel tiles
				// gives column 52 / 16 = 3 and row 91 / 16 = 5.
				s = (short) ((super.position.x + super.bounds.offsetX + super.bounds.width / 2) / Globals.tileSize.x);
				short r = (short) ((super.position.y + super.bounds.offsetY
						+ super.bounds.height + 6) / Globals.tileSize.y);
				// t ends as the last layer-0 tile set whose toString matches the sprite's, or -1
				// if none match.
				for (byte b = 0; b < GameLevel.world.layers[0].tileSet.tileSets.length; b++) {
					if (GameLevel.world.layers[0].tileSet.tileSets[b].toString()
							.equals(ssa[c].sprite.toString())) {
						t = b;
					}
				}
				if (t < 0) {
					return;
				}
				if ((GameScreen.level.levelNumber == 12)
						|| (GameLevel.world.removeValue(s, r, t) == false)) {
					return;
				}
				// the tile was placed: spawn a moving object at its cell
				MovingSprite[] sa = new MovingSprite[GameLevel.activeObjects.length + 1];
				System.arraycopy(GameLevel.activeObjects, 0, sa, 0,
						GameLevel.activeObjects.length);
				sa[GameLevel.activeObjects.length] = new MovingSprite(
						new SpriteSheet(
								((ImageStrip) GameLevel.world.stages[0].header).frames[ssa[c].sprite.frame],
								new Point(1, 1)), s * Globals.tileSize.x, r
								* Globals.tileSize.y);
				sa[GameLevel.activeObjects.length].velocityX = 6;
				// objectRows and objectTiles grow together with activeObjects, so index n in each
				// describes the same spawned object.
				short[] objectRows = new short[GameLevel.objectRows.length + 1];
				System.arraycopy(GameLevel.objectRows, 0, objectRows, 0,
						GameLevel.objectRows.length);
				objectRows[GameLevel.objectRows.length] = r;
				GameLevel.objectRows = objectRows;
				byte[] objectTiles = new byte[GameLevel.objectTiles.length + 1];
				System.arraycopy(GameLevel.objectTiles, 0, objectTiles, 0,
						GameLevel.objectTiles.length);
				objectTiles[GameLevel.objectTiles.length] = t;
				GameLevel.objectTiles = objectTiles;
				GameLevel.activeObjects = sa;
				GameLevel.objectCount++;
				return;
			}
		}
	}

	public final void updateAnimation() {
		// While the 50 ms hit timer runs, nothing else animates. When it expires, pose 7 moves to
		// sequence 2 or 0 and pose 8 to 3 or 1, depending on whether state is 1. The 2000 ms blink
		// phase then starts.
		if (((this.animator.sequenceIndex == 7)
				|| (this.animator.sequenceIndex == 8))
				&& (this.effectTimer != null)
				&& (this.effectTimer.interval == 50)) {
			if (this.effectTimer.isExpired()) {
				if (super.state == 1) {
					if (this.animator.sequenceIndex == 7) {
						this.animator.sequenceIndex = 2;
						this.animator.frameIndex = 3;
					} else if (this.animator.sequenceIndex == 8) {
						this.animator.sequenceIndex = 3;
						this.animator.frameIndex = 3;
					}
				} else if (this.animator.sequenceIndex == 7) {
					this.animator.sequenceIndex = 0;
				} else if (this.animator.sequenceIndex == 8) {
					this.animator.sequenceIndex = 1;
				}
				this.effectTimer = new Timer(2000);
			}
			return;
		}
		byte r;
		if (super.timerExpired) {
			if ((this.animator.sequenceIndex == 6)
					|| (this.animator.sequenceIndex == 17)
					|| (this.animator.sequenceIndex == 18)) {
				this.animator.advance();
				if (this.animator.frameIndex == this.animator.frames[this.animator.sequenceIndex].length - 1) {
					this.animator.sequenceIndex = 0;
					this.animator.frameIndex = 0;
					this.animator.timer = new Timer(200);
					super.timer = null;
					super.timerExpired = false;
				}
			} else {
				// nextInt() may be negative, so the remainder runs from -2 to 2; every value
				// except 0 and 1 selects sequence 18.
				r = (byte) (Globals.random.nextInt() % 3);
				if (r == 0) {
					this.animator.sequenceIndex = 17;
					this.animator.timer = new Timer(150);
				} else if (r == 1) {
					this.animator.sequenceIndex = 6;
					this.animator.timer = new Timer(200);
				} else {
					this.animator.sequenceIndex = 18;
					this.animator.timer = new Timer(200);
				}
				this.animator.frameIndex = 0;
			}
		}
		// In state 1, velocityY picks the frame: above 7 gives frame 3, 4 to 7 gives 2, below -2
		// gives 1, and anything else gives 0. velocityX picks sequence 2 (positive) or 3
		// (negative); at 0 the current facing is kept. Example: velocityY 5 and velocityX -3 give
		// sequence 3, frame 2.
		if (super.state == 1) {
			this.animator.timer = null;
			super.timerExpired = false;
			if ((this.animator.sequenceIndex == 4) && (super.velocityY > 3)) {
				this.animator.sequenceIndex = 0;
				this.animator.frameIndex = 0;
				return;
			}
			if ((this.animator.sequenceIndex == 5) && !super.timerExpired) {
				if (Globals.random.nextInt() % 2 == 0) {
					this.animator.sequenceIndex = 2;
					this.animator.frameIndex = 0;
				} else {
					this.animator.sequenceIndex = 3;
					this.animator.frameIndex = 0;
				}
				return;
			}
			if (super.velocityY > 3) {
				if (super.velocityY > 7) {
					if (super.velocityX > 0) {
						this.animator.sequenceIndex = 2;
						this.animator.frameIndex = 3;
					} else if (super.velocityX < 0) {
						this.animator.sequenceIndex = 3;
						this.animator.frameIndex = 3;
					} else {
						if ((this.animator.sequenceIndex == 0)
								|| (this.animator.sequenceIndex == 2)) {
							this.animator.sequenceIndex = 2;
							this.animator.frameIndex = 3;
						}
						if ((this.animator.sequenceIndex == 1)
								|| (this.animator.sequenceIndex == 3)) {
							this.animator.sequenceIndex = 3;
							this.animator.frameIndex = 3;
						}
					}
				} else if (super.velocityX > 0) {
					this.animator.sequenceIndex = 2;
					this.animator.frameIndex = 2;
				} else if (super.velocityX < 0) {
					this.animator.sequenceIndex = 3;
					this.animator.frameIndex = 2;
				} else {
					if ((this.animator.sequenceIndex == 0)
							|| (this.animator.sequenceIndex == 2)) {
						this.animator.sequenceIndex = 2;
						this.animator.frameIndex = 2;
					}
					if ((this.animator.sequenceIndex == 1)
							|| (this.animator.sequenceIndex == 3)) {
						this.animator.sequenceIndex = 3;
						this.animator.frameIndex = 2;
					}
				}
			} else if (super.velocityY <= 3) {
				if (super.velocityY < -2) {
					if (super.velocityX > 0) {
						this.animator.sequenceIndex = 2;
						this.animator.frameIndex = 1;
					} else if (super.velocityX < 0) {
						this.animator.sequenceIndex = 3;
						this.animator.frameIndex = 1;
					} else {
						if ((this.animator.sequenceIndex == 0)
								|| (this.animator.sequenceIndex == 2)) {
							this.animator.sequenceIndex = 2;
							this.animator.frameIndex = 1;
						}
						if ((this.animator.sequenceIndex == 1)
								|| (this.animator.sequenceIndex == 3)) {
							this.animator.sequenceIndex = 3;
							this.animator.frameIndex = 1;
						}
						if ((this.animator.sequenceIndex == 6)
								|| (this.animator.sequenceIndex == 18)
								|| (this.animator.sequenceIndex == 17)) {
							this.animator.sequenceIndex = 2;
							this.animator.frameIndex = 1;
						}
					}
				} else if (super.velocityX > 0) {
					this.animator.sequenceIndex = 2;
					this.animator.frameIndex = 0;
				} else if (super.velocityX < 0) {
					this.animator.sequenceIndex = 3;
					this.animator.frameIndex = 0;
				} else if (super.velocityX >= 0) {
					if ((this.animator.sequenceIndex == 0)
							|| (this.animator.sequenceIndex == 2)) {
						this.animator.sequenceIndex = 2;
						this.animator.frameIndex = 0;
					}
					if ((this.animator.sequenceIndex == 1)
							|| (this.animator.sequenceIndex == 3)) {
						this.animator.sequenceIndex = 3;
						this.animator.frameIndex = 0;
					}
				}
			}
		}
		// Walking uses a 100 ms frame timer, or 200 ms while ducking. frameIndex is wrapped by the
		// length of sequence 0, so an index carried over from a longer sequence stays in range.
		if (super.state == 0) {
			if ((this.animator.timer == null)
					|| (this.animator.sequenceIndex == 4)
					|| ((this.animator.sequenceIndex == 6) && !super.timerExpired)) {
				if (this.ducking) {
					this.animator.timer = new Timer(200);
				} else {
					this.animator.timer = new Timer(100);
				}
				this.animator.frameIndex = ((byte) (this.animator.frameIndex % this.animator.frames[0].length));
			}
			if (super.velocityX > 0) {
				this.animator.sequenceIndex = 0;
				this.animator.advance();
			} else {
				if (super.velocityX < 0) {
					this.animator.sequenceIndex = 1;
					this.animator.advance();
				} else {
					if ((this.animator.sequenceIndex == 0)
							|| (this.animator.sequenceIndex == 2)) {
						this.animator.sequenceIndex = 0;
						this.animator.frameIndex = 0;
					} else if ((this.animator.sequenceIndex == 1)
							|| (this.animator.sequenceIndex == 3)) {
						this.animator.sequenceIndex = 1;
						this.animator.frameIndex = 0;
					}
					if (((this.animator.sequenceIndex == 6)
							|| (this.animator.sequenceIndex == 18) || (this.animator.sequenceIndex == 17))
							&& !super.timerExpired) {
						this.animator.sequenceIndex = 0;
						this.animator.frameIndex = 0;
						this.animator.timer = new Timer(200);
					}
				}
			}
		}
		if (super.state == 2) {
			// The interval test means the reset to sequence 4 happens only when the current timer
			// is not a 150 ms one. Frames advance only while moving vertically.
			if ((this.animator.timer == null)
					|| (this.animator.timer.interval != 150)) {
				this.animator.timer = new Timer(150);
				this.animator.sequenceIndex = 4;
				this.animator.frameIndex = 0;
			}
			if (super.velocityY != 0) {
				this.animator.advance();
			}
		}
		if (super.state == 3) {
			// State 3 plays sequence 5 on a 100 ms timer. Once frame 1 has shown for a full
			// interval, it returns to sequence 0 and sets state 1.
			if ((this.animator.sequenceIndex == 5)
					&& (this.animator.frameIndex == 1)
					&& this.animator.timer.isExpired()) {
				this.animator.frameIndex = 0;
				this.animator.sequenceIndex = 0;
				super.state = 1;
				return;
			}
			if (this.animator.sequenceIndex != 5) {
				this.animator.timer = new Timer(100);
				this.animator.sequenceIndex = 5;
				this.animator.frameIndex = 0;
			} else {
				this.animator.advance();
			}
		}
	}

	public final void bounceOff(MovingSprite attacker) {
		if (this.effectTimer != null) {
			return;
		}
		Device.sound.play((byte) 10, (byte) 1);
		Midlet.device.vibrate(200);
		super.health--;
		if (super.health <= 0) {
			die();
			return;
		}
		GameLevel.rightPanelState = 1;
		// Pose 8 follows sequences 1 and 3; every other sequence gives pose 7.
		if ((this.animator.sequenceIndex != 1)
				&& (this.animator.sequenceIndex != 3)) {
			if ((this.animator.sequenceIndex != 1)
					&& (this.animator.sequenceIndex != 3)) {
				this.animator.sequenceIndex = 7;
				this.animator.frameIndex = 0;
			} else {
				this.animator.sequenceIndex = 7;
				this.animator.frameIndex = 0;
			}
		} else {
			this.animator.sequenceIndex = 8;
			this.animator.frameIndex = 0;
		}
		// The attacker's direction sets knockback. A still attacker pushes by the pose: pose 8
		// gives +7 and pose 7 gives -7.
		if (attacker.velocityX > 0) {
			super.velocityX = 7;
		} else {
			if ((attacker.velocityX < 0) || (this.animator.sequenceIndex != 8)) {
				super.velocityX = -7;
			} else
				super.velocityX = 7;
		}
		this.effectTimer = new Timer(50);
	}

	public final void updateLabel() {
		// The label is refreshed only here; coin pickups change coinCount without calling this.
		this.coinLabel = "x" + this.coinCount;
	}

	public final void interactWithItems(PathSprite[] items) {
		if (items == null) {
			return;
		}
		for (byte c = 0; c < items.length; c++) {
			// Only active items count. Behaviours other than 14, 15 and 16 are ignored.
			switch (items[c].behavior) {
			case 14: {
				if (items[c].active) {
					Device.sound.play((byte) 8, (byte) 1);
					items[c].active = false;
					items[c].shown = false;
					// Capped at 5. Item 16 below sets the full 5 instead.
					if (super.health < 5) {
						super.health++;
					}
					GameLevel.pickupEffectTimer = new Timer(200);
					// Centres frame 8 on the item. Example: x 100, item width 16, frame width 10
					// gives 100 + 8 - 5 = 103.
					GameLevel.pickupEffectX = items[c].position.x
							+ items[c].sprite.size.x / 2 - GameScreen.assets.imageStrip.frames[8]
							.getWidth() / 2;
					GameLevel.pickupEffectY = items[c].position.y
							+ items[c].sprite.size.y / 2 - GameScreen.assets.imageStrip.frames[8]
							.getHeight() / 2;
					GameLevel.rightPanelState = 1;
				}
				break;
			}
			case 15: {
				if (items[c].active) {
					this.coinCount++;
					items[c].active = false;
					items[c].shown = false;
					GameLevel.leftPanelState = 1;
					// Example: levelNumber 5 reads row 5 - 1 - 1 = 3. Because the test is >=,
					// every coin at or past the target replays sound 12 and the banner.
					if (this.coinCount >= GameScreen.levelScores[(GameScreen.level.levelNumber
							- GameScreen.level.levelNumber / 3 - 1)][1]) {
						Device.sound.play((byte) 12, (byte) 1);
						GameLevel.bannerTimer = new Timer(500);
					} else {
						Device.sound.play((byte) 7, (byte) 1);
					}
				}
				break;
			}
			case 16: {
				if (items[c].active) {
					Device.sound.play((byte) 8, (byte) 1);
					items[c].active = false;
					items[c].shown = false;
					super.health = 5;
					GameLevel.pickupEffectTimer = new Timer(200);
					GameLevel.pickupEffectX = items[c].position.x
							+ items[c].sprite.size.x / 2 - GameScreen.assets.imageStrip.frames[8]
							.getWidth() / 2;
					GameLevel.pickupEffectY = items[c].position.y
							+ items[c].sprite.size.y / 2 - GameScreen.assets.imageStrip.frames[8]
							.getHeight() / 2;
					GameLevel.rightPanelState = 1;
				}
				break;
			}
			}
		}
		// Reached on every call with a non-null array; a null array returns before this.
		GameLevel.pendingLevel = -1;
	}

	public final void drawSprite(Graphics g) {
		// Visibility flips on each call during both the 50 ms and 2000 ms phases. Only expiry of
		// the 2000 ms timer ends the blinking.
		if (this.effectTimer != null) {
			super.visible = !super.visible;
			if ((this.effectTimer.interval == 2000)
					&& this.effectTimer.isExpired()) {
				this.effectTimer = null;
				super.visible = true;
			}
		}
		// When Midlet.flags is 1, the sprite is drawn even during an off blink.
		if (!super.visible && Midlet.flags != 1) {
			return;
		}
		// The clip is sized to the current frame, so drawing stays within that frame's rectangle
		// at the player's position.
		g.setClip(super.position.x, super.position.y,
				((ImageStrip) super.sprite).frames[this.animator.frames[this.animator.sequenceIndex][this.animator.frameIndex]]
						.getWidth(),
				((ImageStrip) super.sprite).frames[this.animator.frames[this.animator.sequenceIndex][this.animator.frameIndex]]
						.getHeight());
		g.drawImage(
				((ImageStrip) super.sprite).frames[this.animator.frames[this.animator.sequenceIndex][this.animator.frameIndex]],
				super.position.x, super.position.y, 0);
	}
}
