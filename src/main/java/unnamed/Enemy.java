/*
 * Drives many kinds of enemy from one class, choosing behaviour by the type byte in each method's
 * switch. The constructor turns a spawn tile into a pixel position, waypoints, speeds and an
 * Animation, and reset() restores that start when the player wanders off or a cycle ends. Each
 * frame moveHorizontal() and moveVertical() run the type's state machine, mostly by setting
 * velocities and then calling the WalkingEnemy versions, while resolveVerticalCollision() and
 * stopAtWalls() react to contacts and takeHit() and die() apply damage. drawSprite() renders the
 * enemy and also opens the boss fights by locking the world bounds and setting Midlet.flags. All
 * instances share the static player and the eight-slot projectiles pool, and direction, stepIndex,
 * segmentIndex and delay are reused as per-type state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import oliver.Midlet;

/**
 * The fields are public and are also written from outside the instance: type 14 sets position,
 * velocityY, direction and stepIndex on the Enemy objects it keeps in GameLevel.world.sprites, so
 * a change to what these fields mean has to be checked against those writes too.
 */
public final class Enemy extends WalkingEnemy {

    /**
     * Shared by every instance. Most constructor cases copy player.layer, so it has to be assigned
     * before those enemies are built. isPlayerNear() returns false while it is null, but the other
     * methods dereference it directly.
     */
    public static Player player;

    /**
     * Built per instance from the frames of the Animation passed to the constructor, with a
     * per-type second argument of 0, 80, 100 or 200. sequenceIndex picks a row of animator.frames
     * and frameIndex a column inside it, and drawSprite() maps that entry to an ImageStrip frame.
     * Most state machines below test or step these two indices directly.
     */
    public Animation animator;

    /**
     * Selects the branch in every switch of this class. The constructor has a case for each value
     * from 0 to 26, and any other value falls to its default case.
     */
    public byte type;

    /**
     * Rows of per-frame speeds in pixels, column 0 horizontal and column 1 vertical. Types 5 and
     * 11 index the row with stepIndex while they follow waypoints, walkers read row 0, and types 4
     * and 16 also read row 1 for the charge. The constructor leaves it null for types 6, 7, 8, 14,
     * 18 and 20, and none of their branches reads it.
     */
    public byte[][] speeds;

    /**
     * Tile coordinates, not pixels: the code multiplies them by a tile size before comparing with
     * position. Entry 0 is the home tile that reset(), the spawn test of isPlayerNear() and most
     * vertical limits use. Types 5, 11, 14, 25 and 26 add further entries as path points, return
     * columns, stop columns or jump targets.
     */
    public short[][] waypoints;

    /**
     * Plus or minus one for the walking and patrol types, but several branches keep other values
     * here: the state number for types 6, 8, 14, 20, 25 and 26, the growing dive speed for 5 and
     * 11, the shake offset for 18, and the column offset that type 14 writes into its type 22
     * helpers.
     */
    public byte direction = 1;

    /**
     * For types 5 and 11, the value handed to Timer at each end of the path. For 12, 13, 19, 21
     * and 24 it holds the random wait drawn once in the constructor, which reset() multiplies by
     * 100 again on each cycle. Type 26 uses 0 for ready to jump and 1 for a jump in flight.
     */
    public byte delay;

    /**
     * Null means no wait is running. Each type gives it its own role: a pause at path ends, a
     * firing cooldown, a charge length, the delay before a launch or the length of a state. Many
     * branches test it against null before calling isExpired(), so setting it to null is how a
     * wait is ended early.
     */
    public Timer waitTimer;

    /**
     * Set in the frame in which the next horizontal path step of types 5 and 11 would reach or
     * pass the target waypoint; moveHorizontal() clears it at the start of every patrol step.
     */
    public boolean atHorizontalEdge = false;

    /**
     * Vertical twin of atHorizontalEdge, computed in moveVertical() from column 1 of waypoints and
     * speeds.
     */
    public boolean atVerticalEdge = false;

    /**
     * Index of the waypoint that starts the current segment for types 5 and 11, and negative while
     * they dive. Type 9 stores a projectile slot here, type 25 the waypoint at which it is to stop
     * (0 for none), and type 26 its current jump target, 0 to 5.
     */
    public byte segmentIndex = 0;

    /**
     * Row of speeds for types 5 and 11. Other types use it as a state (9, 10, 15, 18, 22), a speed
     * (25), a jump counter (26), a projectile slot (6, 17) or a shake counter (18).
     */
    public byte stepIndex = 0;

    /**
     * Eight slots shared by every enemy, where a null entry is free. findFreeSlot() returns the
     * lowest free index, and this class only writes new Monster objects into slots that tested
     * null, so a shot is dropped when all eight are taken.
     */
    public static Monster[] projectiles = new Monster[8];

    /**
     * Checked by resolveVerticalCollision() before a carrier with the 0x40 flag can end this
     * enemy; takeHit() does not test it. Many states set it while running or jumping and clear it
     * while the enemy stands or rests.
     */
    public boolean invulnerable = false;

    /**
     * coordX and coordY are tile coordinates on the given layer. super receives them scaled by
     * that layer's tile size, and many cases then recompute x or y with Globals.tileSize or a
     * sprite offset. Cases 8, 14 and 20 read GameLevel.world.layers through the parameter layer,
     * which shadows the field, before the field is replaced, mostly with player.layer.
     */
    public Enemy(Widget sprite, byte type, byte layer, short coordX, short coordY, Animation animation) {
        // Example: tile column 10 and row 5 on a layer with 16-pixel tiles start the sprite at x
        // 160, y 80.
        super(sprite, coordX * GameLevel.world.layers[layer].tileSize.x, coordY * GameLevel.world.layers[layer].tileSize.y);
        this.type = type;
        this.layer = layer;
        // Only the cases that create a Timer (12, 13, 19, 21 and 24) start with a wait running.
        waitTimer = null;
        // Each case sets up the type's start. reset() repeats most of these values, so a change to
        // a starting value here usually needs the matching change in reset().
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The single waypoint is the anchor row the thread hangs from. speeds row 0 of {0,
                // 3} gives no sideways motion and a bob of 3 pixels a frame in moveVertical(), and
                // fallRate 0 keeps the enemy hanging until types 2 and 3 drop off in
                // moveHorizontal().
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{0, 3}};
                animator = new Animation(animation.frames, 0);
                fallRate = 0;
                health = 1;
                // x is rebuilt with Globals.tileSize, replacing the layer-based value that super
                // received.
                position.x = this.waypoints[0][0] * Globals.tileSize.x;
                collides = true;
                active = true;
                this.layer = player.layer;
                atHorizontalEdge = true;
                delay = 3;
                break;
            case 4:
            case 16:
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{2, 0}, {4, 0}};
                // Type 16 gets a shorter box, 20 high starting 12 down, and is raised so the
                // sprite's bottom sits on the top edge of the spawn row. Type 4 keeps the position
                // super gave it.
                if (type != 4) {
                    bounds.offsetY = 12;
                    bounds.height = 20;
                    position.y = this.waypoints[0][1] * Globals.tileSize.y - this.sprite.size.y;
                }
                animator = new Animation(animation.frames, 100);
                fallRate = 1;
                this.layer = player.layer;
                animator.sequenceIndex = 0;
                stepIndex = 0;
                health = 1;
                delay = 0;
                break;
            case 5:
                // Two waypoints two columns apart form the patrol line. speeds {3, 0} moves 3
                // pixels a frame sideways and none vertically, and delay 3 becomes the Timer at
                // each end of the line. The half-tile drop below puts it midway down the spawn
                // row.
                this.waypoints = new short[][]{{coordX, coordY}, {(short) (coordX + 2), coordY}};
                this.speeds = new byte[][]{{3, 0}};
                animator = new Animation(animation.frames, 100);
                fallRate = 0;
                animator.sequenceIndex = 3;
                this.layer = player.layer;
                health = 1;
                position.y += Globals.tileSize.y / 2;
                collides = false;
                delay = 3;
                break;
            case 6:
                this.waypoints = new short[][]{{coordX, coordY}};
                animator = new Animation(animation.frames, 100);
                // The bottom edge is placed on the bottom of the spawn row: (row + 1) times tile
                // height minus sprite height. It starts with alive, active and shown false and
                // stays inert until moveHorizontal() sees the player within range while direction
                // is 1.
                position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - this.sprite.size.y;
                direction = 1;
                fallRate = 0;
                animator.sequenceIndex = 0;
                health = 2;
                this.layer = player.layer;
                collides = true;
                alive = false;
                active = false;
                shown = false;
                break;
            case 7:
                this.waypoints = new short[][]{{coordX, coordY}};
                // Shifted left by the sprite's offset. reset() subtracts the same offset, and
                // moveHorizontal() moves x by that offset, or half of it, as the enemy wakes and
                // turns.
                position.x -= this.sprite.offset.x;
                position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - this.sprite.size.y;
                fallRate = 0;
                health = 2;
                collides = false;
                alive = true;
                shown = false;
                this.layer = player.layer;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                break;
            case 8:
            case 20:
                this.waypoints = new short[][]{{coordX, coordY}};
                // Uses the layer's own tile size, unlike most cases. direction 0 is the waiting
                // state that drawSprite() leaves when the boss comes within 30 pixels of
                // GameLevel.cameraX, and health 6 feeds the speed and wait formulas in
                // moveHorizontal().
                position.y = (this.waypoints[0][1] + 1) * GameLevel.world.layers[layer].tileSize.y - this.sprite.size.y;
                animator = new Animation(animation.frames, 200);
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x;
                velocityX = 0;
                velocityY = 0;
                fallRate = 1;
                health = 6;
                this.layer = player.layer;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 0;
                break;
            case 9:
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{2, 0}};
                // Health 2 and a walk speed of 2. stepIndex 0 is its walking state, and direction
                // 1 faces right, which matches walk sequence 0.
                position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - this.sprite.size.y;
                fallRate = 1;
                health = 2;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 1;
                this.layer = player.layer;
                break;
            // Starts asleep in sequence 5 with stepIndex 0. The box is 18 wide and starts 16
            // pixels in, the left-facing layout that flipFrame() swaps for offset 0 together with
            // a 16-pixel shift of x.
            case 10:
                visible = true;
                stepIndex = 0;
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{2, 0}};
                position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - this.sprite.size.y;
                velocityX = 0;
                fallRate = 1;
                health = 1;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 5;
                animator.frameIndex = 0;
                bounds.width = 18;
                bounds.offsetX = 16;
                direction = -1;
                this.layer = player.layer;
                break;
            case 11:
                this.waypoints = new short[][]{{coordX, coordY}, {(short) (coordX + 2), coordY}};
                this.speeds = new byte[][]{{3, 0}};
                animator = new Animation(animation.frames, 100);
                fallRate = 0;
                animator.sequenceIndex = 3;
                // The box width comes from frame 2 of the sprite, so the Widget passed for type 11
                // has to be an ImageStrip with at least three frames.
                bounds.width = ((ImageStrip) this.sprite).frames[2].getWidth();
                health = 1;
                position.y += Globals.tileSize.y / 2;
                collides = false;
                delay = 3;
                this.layer = player.layer;
                break;
            case 12:
                invulnerable = true;
                visible = true;
                stepIndex = 0;
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{0, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                active = true;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 1;
                animator.frameIndex = 0;
                direction = 1;
                this.layer = player.layer;
                // Random wait: nextInt() % 7 lies in -6..6, so its absolute value is 0..6 and
                // delay ranges from 20 to 50 in steps of 5. A remainder of -3 gives 20 + 15 = 35
                // and a Timer of 3500. The value is kept and reused by reset().
                this.delay = (byte) (20 + Math.abs(Globals.random.nextInt() % 7) * 5);
                waitTimer = new Timer(this.delay * 100);
                break;
            case 13:
            case 24:
                invulnerable = true;
                visible = true;
                stepIndex = 0;
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{0, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 80);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                // Types 13 and 24 start on layer 1 instead of the player's, and drawSprite() moves
                // them to layer 0 on their first draw.
                this.layer = 1;
                this.delay = (byte) (20 + Math.abs(Globals.random.nextInt() % 7) * 5);
                waitTimer = new Timer(this.delay * 100);
                break;
            case 14:
                // Three columns on the spawn row: one left of the spawn (home), nine left of it
                // and six right of it. State 5 of moveHorizontal() brings the boss back up at one
                // of them after it sinks.
                this.waypoints = new short[][]{{(short) (coordX - 1), coordY}, {(short) (coordX - 9), coordY}, {(short) (coordX + 6), coordY}};
                // x puts the sprite over the middle of the home tile: tile left edge plus half a
                // tile minus a third of the sprite width. With 16-pixel tiles, column 20 and a
                // 60-pixel sprite, x = 320 + 8 - 20 = 308.
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x + GameLevel.world.layers[layer].tileSize.x / 2 - this.sprite.size.x / 3;
                // The bottom edge sits 3 pixels below the bottom of the spawn row; state 8 of
                // moveHorizontal() lands on the same height.
                position.y = (this.waypoints[0][1] + 1) * GameLevel.world.layers[layer].tileSize.y - this.sprite.size.y + 3;
                fallRate = 0;
                health = 6;
                invulnerable = false;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 0;
                this.layer = player.layer;
                waitTimer = null;
                break;
            case 15:
                visible = true;
                stepIndex = 0;
                // Type 15 keeps the layer passed in, as do 17, 25 and 26, instead of copying
                // player.layer.
                this.waypoints = new short[][]{{coordX, coordY}};
                position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - this.sprite.size.y;
                this.speeds = new byte[][]{{2, 0}};
                velocityX = 0;
                fallRate = 1;
                health = 3;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                // Box 28 wide starting 18 in, the left-facing layout; flipFrame() trades offset 18
                // for a position shift of 18.
                bounds.width = 28;
                bounds.offsetX = 18;
                direction = -1;
                break;
            // Type 17 stays in place: its speeds row is zero and fallRate is 0. Its cooldown
            // starts null, so it can fire as soon as the player is in range.
            case 17:
                invulnerable = false;
                visible = true;
                stepIndex = 0;
                this.waypoints = new short[][]{{coordX, coordY}};
                position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - this.sprite.size.y;
                this.speeds = new byte[][]{{0, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 1;
                waitTimer = null;
                break;
            case 18:
                this.waypoints = new short[][]{{coordX, coordY}};
                animator = new Animation(animation.frames, 100);
                fallRate = 0;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                stepIndex = 0;
                invulnerable = true;
                health = 1;
                // Raised 10 pixels, with no fall and no collisions until its shake in
                // moveVertical() ends and sets fallRate and collides.
                position.y -= 10;
                collides = false;
                alive = true;
                this.layer = player.layer;
                break;
            case 19:
            case 21:
                // The same launch set-up as type 12, with collides false; the random delay is
                // drawn as described for type 12.
                invulnerable = true;
                visible = true;
                stepIndex = 0;
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{0, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                collides = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 1;
                this.layer = player.layer;
                this.delay = (byte) (20 + Math.abs(Globals.random.nextInt() % 7) * 5);
                waitTimer = new Timer(this.delay * 100);
                break;
            // Type 22 is the helper that type 14 creates in drawSprite() and throws in its state
            // 2. moveVertical() leaves it alone until stepIndex becomes positive.
            case 22:
                invulnerable = true;
                visible = true;
                stepIndex = 0;
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{0, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 1;
                health = 1;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 1;
                animator.frameIndex = 0;
                direction = -1;
                this.layer = player.layer;
                break;
            // Type 23 starts with alive false and only turns alive for one animation frame after
            // the player comes within 16 pixels. Its box is a 16 by 16 square that starts 20
            // across and 22 down.
            case 23:
                this.layer = 1;
                visible = true;
                stepIndex = 0;
                segmentIndex = 0;
                position.y -= this.sprite.size.y - Globals.tileSize.y;
                this.waypoints = new short[][]{{coordX, coordY}};
                this.speeds = new byte[][]{{2, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                invulnerable = true;
                active = true;
                collides = false;
                alive = false;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                bounds.offsetX = 20;
                bounds.offsetY = 22;
                bounds.width = 16;
                bounds.height = 16;
                waitTimer = null;
                break;
            case 25:
                visible = true;
                stepIndex = 0;
                segmentIndex = 0;
                // Lifts the sprite so its bottom lines up with the bottom of the spawn row. With
                // 16-pixel tiles, row 10 and a 36-pixel sprite, y goes from 160 to 140 and the
                // bottom lands at 176.
                position.y -= this.sprite.size.y - Globals.tileSize.y;
                // Columns relative to the spawn: 0, +1, -2, -3, -8, -12, -14, -15. State 3 of
                // moveHorizontal() draws a stop index with abs(nextInt() % 7), 0 to 6, where 0
                // means run through without stopping.
                this.waypoints = new short[][]{{coordX, coordY}, {(short) (coordX + 1), coordY}, {(short) (coordX - 2), coordY},
                    {(short) (coordX - 3), coordY}, {(short) (coordX - 8), coordY}, {(short) (coordX - 12), coordY},
                    {(short) (coordX - 14), coordY}, {(short) (coordX - 15), coordY}};
                this.speeds = new byte[][]{{2, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 6;
                invulnerable = true;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                bounds.offsetY = 13;
                bounds.height = 23;
                waitTimer = null;
                break;
            case 26:
                visible = true;
                stepIndex = 0;
                segmentIndex = 0;
                // Centres the sprite on the spawn tile by moving it left by half the sprite width
                // less half a tile.
                position.x -= this.sprite.size.x / 2 - Globals.tileSize.x / 2;
                position.y -= this.sprite.size.y - Globals.tileSize.y;
                // Entry 0 is the spawn tile and the other five are fixed tiles of the level.
                // moveHorizontal() jumps through them in order and wraps from index 5 back to 0.
                this.waypoints = new short[][]{{coordX, coordY}, {31, 10}, {31, 6}, {26, 4}, {21, 6}, {21, 10}};
                this.speeds = new byte[][]{{2, 0}};
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 6;
                invulnerable = true;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator = new Animation(animation.frames, 200);
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                waitTimer = null;
                // delay 0 means ready to start the next jump.
                this.delay = 0;
                bounds.offsetY = 8;
                bounds.height = 55;
                break;
            default:
                // Unknown types stay out of play. animator is null, so only updateAnimation() is guarded
                // for them.
                active = false;
                alive = false;
                break;
        }
    }

    /**
     * Restores a type's starting values. moveHorizontal() and moveVertical() call it when an enemy
     * loses the player, finishes a bounce or ends its drop. Most cases rebuild position from
     * waypoints[0], so the enemy jumps straight back to its home tile.
     */
    public final void reset() {
        // Types other than 12, 13, 19, 21 and 24 do not come back while the player is within 2/3
        // of screenWidth by screenHeight of the spawn tile. health -2 marks them, and draw() skips anything
        // at or below -2.
        if (type != 13 && type != 24 && type != 12 && type != 19 && type != 21 && isPlayerNear((short) (Constants.screenWidth * 2 / 3), (short) (Constants.screenHeight * 2 / 3), true)) {
            health = -2;
            return;
        }
        // Common defaults first; individual cases override direction, alive, active or visible
        // where their start differs.
        direction = 1;
        animator.frameIndex = 0;
        active = true;
        visible = true;
        alive = true;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                fallRate = 0;
                bounds.height = sprite.size.y;
                bounds.offsetY = 0;
                animator.sequenceIndex = 0;
                health = 1;
                // Types 0 to 3 go back to hanging at the anchor tile with the full-height box,
                // which undoes the drop in moveHorizontal() that shrank the box to three quarters.
                position.x = this.waypoints[0][0] * Globals.tileSize.x;
                position.y = this.waypoints[0][1] * Globals.tileSize.y;
                waitTimer = null;
                break;
            case 4:
            case 16:
                animator.sequenceIndex = 0;
                delay = 0;
                health = 1;
                // Home x plus the sprite offset; the case ends by moving 8 pixels back to the
                // left.
                position.x = this.waypoints[0][0] * Globals.tileSize.x + sprite.offset.x;
                position.y = this.waypoints[0][1] * Globals.tileSize.y;
                if (type == 16) {
                    bounds.offsetY = 12;
                    bounds.height = 20;
                    // Type 16 is placed with its bottom on the bottom of the spawn row here, while
                    // the constructor used the top of that row.
                    position.y = (this.waypoints[0][1] + 1) * Globals.tileSize.y - sprite.size.y;
                }
                position.x -= 8;
                waitTimer = null;
                break;
            case 5:
            case 11:
                fallRate = 0;
                animator.sequenceIndex = 3;
                animator.frameIndex = 0;
                velocityX = 0;
                velocityY = 0;
                health = 1;
                waitTimer = null;
                segmentIndex = 0;
                stepIndex = 0;
                position.x = this.waypoints[0][0] * Globals.tileSize.x;
                // The same half-tile drop as in the constructor. segmentIndex and stepIndex return
                // to the first segment and speed row, which also ends a dive, since a dive runs on
                // a negative segmentIndex.
                position.y = this.waypoints[0][1] * Globals.tileSize.y + Globals.tileSize.y / 2;
                break;
            case 6:
                fallRate = 0;
                animator.sequenceIndex = 0;
                position.x = this.waypoints[0][0] * Globals.tileSize.x;
                health = 2;
                waitTimer = null;
                // Type 6 comes back hidden and inert; moveHorizontal() wakes it again through
                // direction 1.
                alive = false;
                active = false;
                break;
            case 7:
                position.x = this.waypoints[0][0] * Globals.tileSize.x - sprite.offset.x;
                health = 2;
                waitTimer = null;
                animator.sequenceIndex = 0;
                break;
            case 8:
            case 20:
                if (type == 8) {
                    // Type 8 stands 49 pixels above the top of its home row and type 20 46 pixels.
                    // These equal the box widths set here, which the charge code later subtracts
                    // from the row top to put the boss back at the same height.
                    position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y - 49;
                    bounds.width = 49;
                } else {
                    position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y - 46;
                    bounds.width = 46;
                }
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x;
                fallRate = 1;
                health = 6;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                bounds.offsetX = 5;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 0;
                velocityX = 0;
                velocityY = 0;
                // The boss is reset onto layer 0.
                layer = 0;
                waitTimer = null;
                break;
            case 9:
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x;
                // 16 pixels above the top of the home row.
                position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y - 16;
                fallRate = 1;
                health = 2;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                stepIndex = 0;
                direction = 1;
                break;
            case 10:
                velocityX = 0;
                stepIndex = 0;
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x;
                position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y - 16;
                // Shifts left 16 pixels, matching bounds.offsetX 16 in the left-facing layout.
                position.x -= 16;
                fallRate = 1;
                health = 1;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator.sequenceIndex = 5;
                animator.frameIndex = 0;
                bounds.offsetX = 16;
                bounds.width = 18;
                direction = -1;
                break;
            case 12:
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x;
                position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                active = true;
                alive = true;
                shown = false;
                animator.sequenceIndex = 1;
                animator.frameIndex = 0;
                // Re-arms the launch wait with the delay drawn in the constructor, so each
                // instance keeps the same wait on every cycle.
                waitTimer = new Timer(this.delay * 100);
                layer = player.layer;
                break;
            case 13:
            case 24:
                stepIndex = 0;
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x;
                position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y;
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                layer = player.layer;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                waitTimer = new Timer(this.delay * 100);
                break;
            case 14:
                position.x = this.waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x + GameLevel.world.layers[layer].tileSize.x / 2 - sprite.size.x / 3;
                position.y = (this.waypoints[0][1] + 1) * GameLevel.world.layers[layer].tileSize.y - sprite.size.y + 3;
                // Type 14 also rewinds its helpers. The loop starts at 1 because sprites[0] is
                // this boss, casts every other entry to Enemy and sends each back to its own home
                // tile, facing -1 with stepIndex 0, so its moveVertical() leaves it standing. With
                // a one-entry array the loop does nothing.
                for (byte k = 1; k < GameLevel.world.sprites.length; k++) {
                    ((Enemy) GameLevel.world.sprites[k]).position.x = ((Enemy) GameLevel.world.sprites[k]).waypoints[0][0] * Globals.tileSize.x;
                    ((Enemy) GameLevel.world.sprites[k]).position.y = ((Enemy) GameLevel.world.sprites[k]).waypoints[0][1] * Globals.tileSize.y;
                    ((Enemy) GameLevel.world.sprites[k]).velocityY = 0;
                    ((Enemy) GameLevel.world.sprites[k]).direction = -1;
                    ((Enemy) GameLevel.world.sprites[k]).stepIndex = 0;
                }
                invulnerable = false;
                fallRate = 0;
                health = 6;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 0;
                waitTimer = null;
                break;
            case 15:
                visible = true;
                stepIndex = 0;
                // Moves 29 pixels left and 19 up from the home tile corner, offsets the
                // constructor does not apply, and restores the left-facing box of 28 wide starting
                // 18 in.
                position.x = this.waypoints[0][0] * Globals.tileSize.x - 29;
                position.y = this.waypoints[0][1] * Globals.tileSize.y - 19;
                velocityX = 0;
                fallRate = 1;
                health = 3;
                active = true;
                collides = true;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                bounds.width = 28;
                bounds.offsetX = 18;
                direction = -1;
                break;
            case 17:
                invulnerable = false;
                visible = true;
                stepIndex = 0;
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 1;
                waitTimer = null;
                break;
            case 18:
                fallRate = 0;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                stepIndex = 0;
                invulnerable = true;
                health = 1;
                // 16 pixels above the top of the home row with the full-height box again;
                // resolveVerticalCollision() shrinks the box to 16 when it lands on a carrier.
                position.y = this.waypoints[0][1] * Globals.tileSize.y - 16;
                collides = false;
                bounds.offsetY = 0;
                bounds.height = sprite.size.y;
                alive = true;
                layer = player.layer;
                break;
            case 19:
            case 21:
                layer = player.layer;
                // Back to the top of the home row, the height moveVertical() compares with to
                // detect the end of a bounce.
                position.y = this.waypoints[0][1] * Globals.tileSize.y;
                invulnerable = true;
                visible = true;
                stepIndex = 0;
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                collides = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = 1;
                waitTimer = new Timer(this.delay * 100);
                break;
            case 23:
                layer = 1;
                visible = true;
                stepIndex = 0;
                segmentIndex = 0;
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                invulnerable = true;
                active = true;
                collides = false;
                alive = false;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                waitTimer = null;
                break;
            case 25:
                visible = true;
                stepIndex = 0;
                segmentIndex = 0;
                // Rebuilt as the constructor places it: the home tile, then lifted by the sprite
                // height minus one tile.
                position.y = this.waypoints[0][1] * Globals.tileSize.y;
                position.x = this.waypoints[0][0] * Globals.tileSize.x;
                position.y -= sprite.size.y - Globals.tileSize.y;
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 6;
                invulnerable = true;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                bounds.offsetY = 13;
                bounds.height = 23;
                waitTimer = null;
                break;
            case 26:
                visible = true;
                stepIndex = 0;
                segmentIndex = 0;
                position.y = this.waypoints[0][1] * Globals.tileSize.y - (sprite.size.y - Globals.tileSize.y);
                position.x = this.waypoints[0][0] * Globals.tileSize.x;
                position.x -= sprite.size.x / 2 - Globals.tileSize.x / 2;
                velocityX = 0;
                velocityY = 0;
                fallRate = 0;
                health = 1;
                invulnerable = true;
                active = true;
                collides = false;
                alive = true;
                shown = false;
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
                direction = -1;
                waitTimer = null;
                this.delay = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Runs the side effects of a defeat, then plays sound 13 for every type. takeHit() calls it
     * when health drops to 0 or below, and resolveVerticalCollision() calls it after setting
     * health to 0. It changes neither health nor visibility itself.
     */
    public final void die() {
        switch (type) {
            case 8:
            case 20:
            case 25:
                player.velocityX = 0;
                GameLevel.keyDown = false;
                GameLevel.keyUp = false;
                GameLevel.keyLeft = false;
                GameLevel.keyRight = false;
                // Input is cleared and the player stopped. GameLevel.introScroll is set to the spawn x
                // plus the box's right edge.
                GameLevel.introScroll = waypoints[0][0] * Globals.tileSize.x + bounds.offsetX + bounds.width;
                break;
            case 14:
                // Opens the view to the whole level again: the maximum is the number of cells in
                // GameLevel.world.world times the tile width and the minimum is 0.
                GameLevel.world.setMaxBounds(GameLevel.world.world.cells.length * Globals.tileSize.x, -1);
                GameLevel.world.setMinBounds(0, -1);
                break;
            case 26:
                player.velocityX = 0;
                GameLevel.keyDown = false;
                GameLevel.keyUp = false;
                GameLevel.keyLeft = false;
                GameLevel.keyRight = false;
                // Stores 20 in Midlet.flags and starts a 3000 pause on GameScreen with its frame
                // count cleared.
                Midlet.flags = 20;
                GameScreen.frameCount = 0;
                GameScreen.pauseTimer = new Timer(3000);
                break;
            default:
                break;
        }
        Device.sound.play((byte) 13, (byte) 1);
    }

    /**
     * Applies one point of damage and the type's reaction. The decrement comes first, so every
     * later test sees the new health. When health reaches 0 or below, die() runs and the method
     * returns before sound 11, so the hit sound and the defeat sound never both play for one hit.
     */
    public final void takeHit() {
        // && binds tighter than ||: a hit is ignored when health is already at or below 0 and the
        // enemy is not alive, or for type 8 while shown is set.
        if (health <= 0 && !alive || type == 8 && shown) {
            return;
        }
        health--;
        if (type == 8 || type == 20) {
            // For 8 and 20, a hit during one of the odd waiting states replaces the running wait,
            // so the next charge starts 500 later. The charge states do not read waitTimer and
            // clear it when they end.
            waitTimer = new Timer(500);
        }
        if (type == 14) {
            direction = 4;
            waitTimer = null;
            // Keeps the sequence cycle of moveHorizontal() consistent: state 5 picks 1 or 4, state
            // 8 raises that to 2 or 5, state 2 lowers it by 2 to 0 or 3, and a hit maps 3 to 0 and
            // 5 to 3.
            if (animator.sequenceIndex == 3) {
                animator.sequenceIndex = 0;
                animator.frameIndex = 0;
            } else if (animator.sequenceIndex == 5) {
                animator.sequenceIndex = 3;
                animator.frameIndex = 0;
            }
        }
        if (type == 25) {
            // Standing at the right-hand stop (state 8) it leaves rightwards through state 9;
            // anywhere else it restarts the leftward pull-away of state 1. The low box, 23 high
            // from 13 down, replaces the full-height box used while standing.
            if (direction == 8) {
                direction = 9;
                waitTimer = null;
            } else {
                direction = 1;
                waitTimer = null;
            }
            bounds.offsetY = 13;
            bounds.height = 23;
        }
        if (type == 26) {
            // Sets invulnerable at once; the 400 timer then ends the state-3 rest of
            // moveHorizontal(), which sets invulnerable again and resumes jumping.
            waitTimer = new Timer(400);
            invulnerable = true;
        }
        if (health <= 0) {
            die();
            return;
        }
        Device.sound.play((byte) 11, (byte) 1);
    }

    /**
     * Linear scan of projectiles for the lowest null index, or -1 when all eight slots are taken.
     * Callers that call it twice, once to test and once to index, get the same slot both times
     * because nothing is stored in between.
     */
    private static byte findFreeSlot() {
        byte result = -1;
        for (byte k = 0; k < projectiles.length; k++) {
            if (projectiles[k] == null) {
                result = k;
                break;
            }
        }
        return result;
    }

    /**
     * Starts the attack or reaction for types that have one. Types 4 and 16 continue after the
     * switch: they advance the sequence, set stepIndex to 1 and start the 2000 charge, and type 4
     * becomes invulnerable for it.
     */
    private void switchState() {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                return;
            case 4:
                invulnerable = true;
                break;
            case 5:
            case 11:
                // Turns from the watching sequence to the dive sequence on the player's side: 3 to
                // 4 when the player is to the right, 0 to 1 when to the left. segmentIndex -1 then
                // tells moveHorizontal() to start the dive on its next call.
                if (animator.sequenceIndex == 3
                        && player.position.x > position.x) {
                    animator.sequenceIndex = 4;
                    animator.frameIndex = 0;
                } else if (animator.sequenceIndex == 0
                        && player.position.x < position.x) {
                    animator.sequenceIndex = 1;
                    animator.frameIndex = 0;
                }
                segmentIndex = -1;
                return;
            case 6:
                // Picks the emerging sequence by which side of the box centre the player stands
                // on, with a 20-pixel dead zone. With the centre at 100, player x 75 gives
                // sequence 1, 125 gives 6, and 90 sets direction back to 1, so moveHorizontal()
                // keeps waiting.
                if (player.position.x < (position.x + bounds.offsetX + bounds.width / 2) - 20) {
                    animator.sequenceIndex = 1;
                    animator.frameIndex = 0;
                } else if (player.position.x > (position.x + bounds.offsetX + bounds.width / 2) + 20) {
                    animator.sequenceIndex = 6;
                    animator.frameIndex = 0;
                } else {
                    direction = 1;
                }
                return;
            case 7:
                // Steps from the ready sequence 2 or 5 to the attack sequence 3 or 6;
                // moveHorizontal() steps back down after the last frame of the attack.
                animator.sequenceIndex++;
                animator.frameIndex = 0;
                return;
            case 9:
                stepIndex = -1;
                velocityX = 0;
                return;
            case 10:
                stepIndex = 3;
                velocityX = 0;
                return;
            case 15:
                stepIndex = 1;
                velocityX = 0;
                return;
            case 16:
                break;
            default:
                return;
        }
        // Type 16 also shrinks its box for the charge to 16 high starting 16 down;
        // moveHorizontal() restores 20 high at 12 down when the charge timer expires.
        if (type == 16) {
            bounds.offsetY = 16;
            bounds.height = 16;
        }
        // Moves from the patrol sequence to the wind-up (0 to 1, or 3 to 4). moveHorizontal() then
        // advances it to 2 or 5, and the 2000 timer bounds the charge.
        animator.sequenceIndex++;
        animator.frameIndex = 0;
        waitTimer = new Timer(2000);
        stepIndex = 1;
    }

    /**
     * Tests whether the player lies within distX horizontally and distY vertically, both bounds
     * inclusive, so the area is a box twice those sizes. Returns false while player is null.
     * Example with useSpawn false: centres 30 apart horizontally and 10 vertically pass a (40, 15)
     * test.
     */
    private boolean isPlayerNear(short distX,
            short distY, boolean useSpawn) {
        if (useSpawn) {
            // distance between the player and this enemy's spawn tile
            if (player != null
                    && Math.abs(player.position.x - this.waypoints[0][0] * Globals.tileSize.x) <= distX
                    && Math.abs(player.position.y - this.waypoints[0][1] * Globals.tileSize.y) <= distY) {
                return true;
            }
        } else {
            // distance between the centres of both bounding boxes
            if (player != null
                    && Math.abs((player.position.x + player.bounds.offsetX + player.bounds.width / 2) - (position.x + bounds.offsetX + bounds.width / 2)) <= distX
                    && Math.abs((player.position.y + player.bounds.offsetY + player.bounds.height / 2) - (position.y + bounds.offsetY + bounds.height / 2)) <= distY) {
                return true;
            }
        }
        return false;
    }

    public final void idle() {
        // do nothing
    }

    public final void updateAnimation() {
        if (animator != null) {
            animator.advance();
        }
    }

    /**
     * Swaps a type between its left- and right-facing sequences. Callers change direction
     * themselves; this only updates the sequence and, for 10 and 15, the box offset with x. Types
     * without a case are left unchanged.
     */
    private void flipFrame() {
        switch (type) {
            case 16:
            case 4:
                // With no charge running, 4 and 16 swap the patrol sequences 0 and 3. During a
                // charge the left and right charge sequences swap instead: 1 or 2 becomes 5, and 4
                // or 5 becomes 2.
                if (waitTimer == null) {
                    if (animator.sequenceIndex == 3) {
                        animator.sequenceIndex = 0;
                    } else if (animator.sequenceIndex == 0) {
                        animator.sequenceIndex = 3;
                    }
                    animator.frameIndex = 0;
                    break;
                }
                if (animator.sequenceIndex == 1 || animator.sequenceIndex == 2) {
                    animator.sequenceIndex = 5;
                } else if (animator.sequenceIndex == 4 || animator.sequenceIndex == 5) {
                    animator.sequenceIndex = 2;
                }
                animator.frameIndex = 0;
                break;
            case 9:
                if (animator.sequenceIndex == 0) {
                    animator.sequenceIndex = 4;
                } else if (animator.sequenceIndex == 4) {
                    animator.sequenceIndex = 0;
                }
                break;
            case 15:
                // The box offset and x change together so the box keeps its place in the world: x
                // 100 with offset 18 puts the box at 118, and after the flip x 118 with offset 0
                // still puts it at 118. Type 10 does the same with 16.
                if (animator.sequenceIndex == 0) {
                    animator.sequenceIndex = 2;
                    bounds.offsetX = 0;
                    position.x += 18;
                } else if (animator.sequenceIndex == 2) {
                    animator.sequenceIndex = 0;
                    bounds.offsetX = 18;
                    position.x -= 18;
                }
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                // Only while hanging, so the landing and hop sequences 2 and 3 used after a drop
                // are left alone.
                if (fallRate == 0) {
                    if (animator.sequenceIndex == 0) {
                        animator.sequenceIndex = 1;
                    } else if (animator.sequenceIndex == 1) {
                        animator.sequenceIndex = 0;
                    }
                }
                break;
            case 10:
                if (animator.sequenceIndex == 1) {
                    animator.sequenceIndex = 3;
                    bounds.offsetX = 0;
                    position.x += 16;
                } else if (animator.sequenceIndex == 3) {
                    animator.sequenceIndex = 1;
                    bounds.offsetX = 16;
                    position.x -= 16;
                }
                break;
            case 5:
            case 11:
                if (animator.sequenceIndex == 0) {
                    animator.sequenceIndex = 3;
                } else if (animator.sequenceIndex == 3) {
                    animator.sequenceIndex = 0;
                }
                break;
        }
    }

    /**
     * Per-frame horizontal behaviour chosen by type. Defeated enemies (health at or below 0) do
     * nothing. Many types reuse direction, stepIndex and segmentIndex as state counters.
     */
    public final void moveHorizontal() {
        if (health <= 0) {
            return;
        }
        // Each case either moves the enemy itself or sets velocityX and then calls
        // super.moveHorizontal(). Cases that break before that call skip the WalkingEnemy step for
        // the frame.
        switch (type) {
            case 5:
            case 11:
                // A negative segmentIndex marks a dive. -1 is its first frame, which swaps 4 for 5
                // or 1 for 2, starts a downward velocity of 1 and moves segmentIndex to -2, so the
                // rest of the dive runs on later calls.
                if (segmentIndex < 0) {
                    if (segmentIndex == -1) {
                        if (animator.sequenceIndex == 4) {
                            animator.sequenceIndex = 5;
                        }
                        if (animator.sequenceIndex == 1) {
                            animator.sequenceIndex = 2;
                        }
                        segmentIndex--;
                        velocityY = 1;
                        break;
                    }
                    // attack the player
                    if (!isPlayerNear(Constants.screenWidth, (short) 140, false)) {
                        reset();
                        break;
                    }
                    if (animator.sequenceIndex == 5) {
                        // direction is reused as a speed during the dive. It grows by one each
                        // frame, so horizontal speed goes 1, 2, 3... until the player leaves the
                        // screenWidth by 140 box and reset() restores the enemy.
                        velocityX = direction;
                    }
                    if (animator.sequenceIndex == 2) {
                        velocityX = (byte) -direction;
                    }
                    // Vertical speed is re-aimed only while still falling: 6 while the player's
                    // aim point, a third of the way down the player's box, lies below the enemy's
                    // centre line, otherwise 0, after which it flies level for the rest of the
                    // dive.
                    if (velocityY > 0) {
                        velocityY = (byte) (player.position.y + player.bounds.height / 3 - bounds.height / 2 > position.y ? 6 : 0);
                    }
                    direction++;
                    super.moveHorizontal();
                    break;
                }
                // The dive starts only when the player is within screenWidth / 3 by 60 and more than 10
                // px to the side that the current sequence (3 or 0) watches.
                if (isPlayerNear((short) (Constants.screenWidth / 3), (short) 60, false)) {
                    if ((animator.sequenceIndex == 3 && player.position.x > position.x + 10)
                            || (animator.sequenceIndex == 0 && player.position.x < position.x - 10)) {
                        switchState();
                        break;
                    }
                }
                // The patrol moves x directly by speeds[stepIndex][0] * direction; velocityX stays
                // at the 0 that reset() sets.
                super.moveHorizontal();
                atHorizontalEdge = false;
                // While the end-of-path pause runs the enemy holds still, and the call in which
                // the pause expires only clears the timer.
                if (waitTimer != null && type != 4) {
                    if (waitTimer.isExpired()) {
                        waitTimer = null;
                    }
                } else {
                    // Edge test for the segment toward waypoints[segmentIndex + direction]. The
                    // branch depends on whether that target lies right or left of the segment
                    // start, and the edge is flagged when the next step would reach or pass the
                    // target while x has not passed it yet.
                    if (waypoints[segmentIndex][0] < waypoints[segmentIndex + direction][0]) {
                        if (position.x + speeds[stepIndex][0] * direction >= waypoints[segmentIndex + direction][0] * Globals.tileSize.x) {
                            if (position.x <= waypoints[segmentIndex + direction][0] * Globals.tileSize.x) {
                                atHorizontalEdge = true;
                            }
                        }
                    } else if (position.x + speeds[stepIndex][0] * direction <= waypoints[segmentIndex + direction][0] * Globals.tileSize.x) {
                        if (position.x >= waypoints[segmentIndex + direction][0] * Globals.tileSize.x) {
                            atHorizontalEdge = true;
                        }
                    }
                    if (!atHorizontalEdge) {
                        position.x += speeds[stepIndex][0] * direction;
                    }
                    // With columns 10 and 12 and 16-pixel tiles: moving right at 3, x 189 would
                    // reach 192, so it snaps to 192; segmentIndex 0 is the last segment, so it
                    // turns to -1, flips and starts the pause, and segmentIndex becomes 1. Coming
                    // back, x 162 would pass 160, so it snaps to 160, turns to 1 and segmentIndex
                    // returns to 0.
                    if (atHorizontalEdge) {
                        if (direction > 0) {
                            position.x = waypoints[segmentIndex + direction][0] * Globals.tileSize.x;
                            if (segmentIndex >= waypoints.length - 2) {
                                direction = -1;
                                flipFrame();
                                if (delay != 0) {
                                    waitTimer = new Timer(delay);
                                }
                            } else {
                                stepIndex++;
                            }
                            segmentIndex++;
                            break;
                        }
                        position.x = waypoints[segmentIndex + direction][0] * Globals.tileSize.x;
                        if (segmentIndex <= 1) {
                            direction = 1;
                            flipFrame();
                            if (delay != 0) {
                                waitTimer = new Timer(delay);
                            }
                        } else {
                            stepIndex--;
                        }
                        segmentIndex--;
                    }
                }
                break;
            case 9:
                // The firing cooldown is cleared once it expires, which re-enables the shot test
                // below.
                if (waitTimer != null && waitTimer.isExpired()) {
                    waitTimer = null;
                }
                // Type 9 fires only when the player is within 3/4 of screenWidth and on the side being
                // faced. segmentIndex is reused as the slot index, and with no free slot (-1) the
                // 2000 cooldown still starts.
                if (stepIndex == 0) {
                    if (waitTimer == null && isPlayerNear((short) (Constants.screenWidth * 3 / 4), (short) 15, false)) {
                        if (player.position.x > position.x && direction == 1) {
                            segmentIndex = findFreeSlot();
                            if (segmentIndex >= 0) {
                                // The shot starts at the enemy's position with 8 when facing right
                                // or -8 when facing left, animated by the last two rows of the
                                // enemy's frames. stepIndex 3 then hands control to the firing
                                // branch further down.
                                projectiles[segmentIndex] = new Monster(sprite,
                                        position.x,
                                        position.y,
                                        (byte) 8,
                                        (byte) 0, type,
                                        new byte[][]{animator.frames[animator.frames.length - 2], animator.frames[animator.frames.length - 1]});
                            }
                            waitTimer = new Timer(2000);
                            velocityX = 0;
                            stepIndex = 3;
                            break;
                        }
                        if (player.position.x <= position.x && direction == -1) {
                            segmentIndex = findFreeSlot();
                            if (segmentIndex >= 0) {
                                projectiles[segmentIndex] = new Monster(sprite,
                                        position.x,
                                        position.y,
                                        (byte) -8,
                                        (byte) 0, type,
                                        new byte[][]{animator.frames[animator.frames.length - 2], animator.frames[animator.frames.length - 1]});
                            }
                            waitTimer = new Timer(2000);
                            velocityX = 0;
                            stepIndex = 3;
                            break;
                        }
                    }
                    if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)) {
                        if (player.position.x > position.x && direction == -1) {
                            flipFrame();
                            direction = 1;
                        } else if (player.position.x <= position.x && direction == 1) {
                            flipFrame();
                            direction = -1;
                        }
                    } else {
                        // It walks at speeds[0][0] only while the player is farther than screenWidth /
                        // 4. Closer than that it just turns to face the player.
                        velocityX = (byte) (speeds[0][0] * direction);
                    }
                } else if (animator.sequenceIndex != 3 && animator.sequenceIndex != 7) {
                    animator.sequenceIndex++;
                    animator.frameIndex = 0;
                } else {
                    if (direction > 0) {
                        animator.sequenceIndex = 0;
                    } else {
                        animator.sequenceIndex = 4;
                    }
                    stepIndex = 0;
                }
                super.moveHorizontal();
                break;
            case 10:
                // Type 10 uses stepIndex as a state. 0 sleeps until the player is within
                // Constants.screenWidth / 2. 1 wakes and switches at frame 2. 2 chases. 3 attacks.
                // Sequences 1 and 3 walk left and right, and 2 and 4 attack.
                if (stepIndex == 0) {
                    if (isPlayerNear((short) (Constants.screenWidth / 2), (short) 15, false)) {
                        stepIndex = 1;
                        animator.sequenceIndex = 0;
                    }
                } else if (stepIndex == 1) {
                    if (animator.frameIndex == 2) {
                        animator.sequenceIndex = 1;
                        animator.frameIndex = 0;
                        direction = -1;
                        stepIndex = 2;
                    }
                } else if (stepIndex == 2) {
                    // In the chase, a player within 20 by 15 on the side the walk sequence faces
                    // (3 right, 1 left) stops the enemy and starts the attack, state 3.
                    if (isPlayerNear((short) 20, (short) 15, false)) {
                        if ((player.position.x > position.x
                                && animator.sequenceIndex == 3)
                                || (player.position.x <= position.x
                                && animator.sequenceIndex == 1)) {
                            velocityX = 0;
                            stepIndex = 3;
                            break;
                        }
                    }
                    // Turns only once the player is wholly past the box edge on the far side, so
                    // small moves near the enemy do not flip it back and forth.
                    if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)) {
                        if (player.position.x > position.x + bounds.offsetX + bounds.width
                                && direction == -1) {
                            direction = 1;
                            flipFrame();
                        } else if (player.position.x + player.bounds.offsetX + player.bounds.width < position.x
                                && direction == 1) {
                            direction = -1;
                            flipFrame();
                        }
                    }
                    velocityX = (byte) (speeds[0][0] * direction);
                } else if (animator.sequenceIndex == 3
                          || animator.sequenceIndex == 1) {
                    // The first call in state 3 picks the attack sequence for the facing: 4 for
                    // right, 2 for left.
                    if (direction > 0) {
                        animator.sequenceIndex = 4;
                    } else {
                        animator.sequenceIndex = 2;
                    }
                    animator.frameIndex = 0;
                } else if (animator.sequenceIndex == 4
                          || animator.sequenceIndex == 2) {
                    // Frame 1 is the strike: the player bounces off if still within 20 by 15 on
                    // the struck side.
                    if (animator.frameIndex == 1) {
                        if (isPlayerNear((short) 20, (short) 15, false) && ((player.position.x > position.x && animator.sequenceIndex == 4) || (player.position.x <= position.x && animator.sequenceIndex == 2))) {
                            player.bounceOff(this);
                        }
                    } else if (animator.frameIndex == 2) {
                        // Frame 2 ends the attack: it faces the player and restores the walk
                        // sequence together with its box offset (0 right, 16 left) and speed.
                        stepIndex = 2;
                        if (player.position.x > position.x) {
                            velocityX = speeds[0][0];
                            animator.sequenceIndex = 3;
                            direction = 1;
                            bounds.offsetX = 0;
                        } else {
                            velocityX = (byte) -speeds[0][0];
                            animator.sequenceIndex = 1;
                            direction = -1;
                            bounds.offsetX = 16;
                        }
                        animator.frameIndex = 0;
                    }
                }
                super.moveHorizontal();
                break;
            case 14:
                // No state runs while Midlet.flags is 9, the value drawSprite() stores when it
                // opens this fight.
                if (Midlet.flags == 9) {
                    break;
                }
                // Type 14 runs a state machine on direction. 0 waits for draw() to start the
                // fight. 1 waits 2000, then sinks. 2 shakes the view and throws helpers. 3 waits
                // 4000. 4 sinks. 5 waits 3000 and picks a column. 6 turns dead and invulnerable. 7
                // rises. 8 drops back and returns to 2. A hit in takeHit() forces state 4.
                switch (direction) {
                    case 1:
                        // The first call in state 1 starts the 2000 wait; later calls only check
                        // it.
                        if (waitTimer == null) {
                            waitTimer = new Timer(2000);
                            break;
                        }
                        if (waitTimer.isExpired()) {
                            direction = 4;
                            waitTimer = null;
                            break;
                        }
                        break;
                    case 2:
                        // shake the view
                        if (animator.frameIndex % 2 == 0) {
                            GameLevel.world.camera.x += 5;
                        } else {
                            GameLevel.world.camera.x -= 5;
                        }
                        if (animator.frameIndex == 1) {
                            // On frame 1 of the shake a player whose state is 0 is lifted 3 pixels
                            // and set to state 1, with its timer cleared and a sequence chosen
                            // from the one it had.
                            if (player.state == 0) {
                                player.position.y -= 3;
                                player.state = 1;
                                if (player.animator.sequenceIndex != 1 && player.animator.sequenceIndex != 3) {
                                    player.animator.sequenceIndex = 0;
                                    player.animator.frameIndex = 0;
                                } else {
                                    player.animator.sequenceIndex = 1;
                                    player.animator.frameIndex = 1;
                                }
                                player.timerExpired = false;
                                player.timer = null;
                            }
                            byte columnOffset = 0;
                            // Lifts 4 + (6 - health) helpers, so more of them rise as health
                            // drops: health 6 gives 4, health 1 gives 9. Indices start at 1
                            // because actors[0] is this enemy. draw() builds an 11-entry array, so
                            // at most 10 helpers exist and the largest count, 9, fits.
                            for (byte i = 1; i <= 4 + (6 - health); i++) {
                                // pick a column offset no earlier actor already uses
                                boolean isUsed = true;
                                while (isUsed) {
                                    // abs(nextInt() % 19) gives 0 to 18, and the loop redraws
                                    // while an earlier helper of this throw has the same value.
                                    // Helpers are homed eight columns left of the boss, so offsets
                                    // 0 to 18 spread them from home - 8 to home + 10, inside the
                                    // home - 8 to home + 11 bounds set by drawSprite().
                                    columnOffset = (byte) Math.abs(Globals.random.nextInt() % 19);
                                    isUsed = false;
                                    for (byte j = 1; j < i; j++) {
                                        if (((Enemy) GameLevel.world.sprites[j]).direction == columnOffset) {
                                            isUsed = true;
                                            break;
                                        }
                                    }
                                }
                                ((Enemy) GameLevel.world.sprites[i]).direction = columnOffset;
                                ((Enemy) GameLevel.world.sprites[i]).position.x = (((Enemy) GameLevel.world.sprites[i]).waypoints[0][0] + columnOffset) * Globals.tileSize.x;
                                ((Enemy) GameLevel.world.sprites[i]).stepIndex = 1;
                                ((Enemy) GameLevel.world.sprites[i]).velocityY = -17;
                            }
                            // Each helper was given stepIndex 1 and velocityY -17, so its own
                            // moveVertical() flies it until it falls back to its row. The boss
                            // then stays up for 4000 with invulnerable cleared before state 3
                            // sinks it.
                            direction = 3;
                            invulnerable = false;
                            waitTimer = new Timer(4000);
                            // Drops from the landing sequence (2 or 5) to the matching idle one (0
                            // or 3).
                            animator.sequenceIndex -= 2;
                            animator.frameIndex = 0;
                        }
                        break;
                    case 3:
                        if (waitTimer != null && waitTimer.isExpired()) {
                            direction = 4;
                            waitTimer = null;
                        }
                        break;
                    case 4:
                        // Sinks 4 pixels a call until its top passes the bottom of the home row,
                        // then waits 3000 in state 5, during which drawSprite() draws nothing.
                        if (position.y < (waypoints[0][1] + 1) * Globals.tileSize.y) {
                            position.y += 4;
                        } else {
                            direction = 5;
                            waitTimer = new Timer(3000);
                        }
                        break;
                    case 5:
                        if (waitTimer == null) {
                            break;
                        }
                        if (waitTimer.isExpired()) {
                            direction = 6;
                            waitTimer = null;
                            // On its last hit (health below 2) the enemy always returns at the
                            // centre column and faces the player. Otherwise it picks randomly
                            // among the centre, waypoints[1] (9 columns left, sequence 4) and
                            // waypoints[2] (6 columns right, sequence 1).
                            if (health < 2) {
                                if (player.position.x > waypoints[0][0] * Globals.tileSize.x) {
                                    animator.sequenceIndex = 4;
                                    animator.frameIndex = 0;
                                    position.x = waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x + GameLevel.world.layers[layer].tileSize.x / 2 - sprite.size.x / 3;
                                } else {
                                    animator.sequenceIndex = 1;
                                    animator.frameIndex = 0;
                                    position.x = waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x + GameLevel.world.layers[layer].tileSize.x / 2 - sprite.size.x / 3;
                                }
                            } else {
                                // abs(nextInt() % 3) gives 0, 1 or 2, one for each return column.
                                switch (Math.abs(Globals.random.nextInt() % 3)) {
                                    case 0:
                                        if (player.position.x > waypoints[0][0] * Globals.tileSize.x) {
                                            animator.sequenceIndex = 4;
                                            animator.frameIndex = 0;
                                            position.x = waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x + GameLevel.world.layers[layer].tileSize.x / 2 - sprite.size.x / 3;
                                        } else {
                                            animator.sequenceIndex = 1;
                                            animator.frameIndex = 0;
                                            position.x = waypoints[0][0] * GameLevel.world.layers[layer].tileSize.x + GameLevel.world.layers[layer].tileSize.x / 2 - sprite.size.x / 3;
                                        }
                                        break;
                                    case 1:
                                        animator.sequenceIndex = 4;
                                        animator.frameIndex = 0;
                                        position.x = waypoints[1][0] * GameLevel.world.layers[layer].tileSize.x;
                                        break;
                                    case 2:
                                        animator.sequenceIndex = 1;
                                        animator.frameIndex = 0;
                                        position.x = waypoints[2][0] * GameLevel.world.layers[layer].tileSize.x;
                                        break;
                                }
                            }
                        }
                        break;
                    case 6:
                        // A one-call step that takes alive away and sets invulnerable before the
                        // rise.
                        direction = 7;
                        alive = false;
                        invulnerable = true;
                        break;
                    case 7:
                        // Rises 35 px per frame until the sprite's bottom is Constants.centerY above
                        // the player's y, then switches to the drop.
                        if (position.y + sprite.size.y > player.position.y - Constants.centerY) {
                            position.y -= 35;
                        } else {
                            direction = 8;
                        }
                        break;
                    case 8:
                        // Falls 35 pixels a call. Once below the landing height it snaps to it,
                        // vibrates the device for 500, comes alive again, steps the sequence from
                        // 1 or 4 to 2 or 5 and begins the shaking state 2.
                        if (position.y > (waypoints[0][1] + 1) * Globals.tileSize.y - sprite.size.y + 3) {
                            position.y = (waypoints[0][1] + 1) * Globals.tileSize.y - sprite.size.y + 3;
                            direction = 2;
                            Midlet.device.vibrate(500);
                            alive = true;
                            animator.sequenceIndex++;
                        } else {
                            position.y += 35;
                        }
                        break;
                }
                break;
            case 15:
                if (stepIndex == 0) {
                    // The same chase and strike pattern as type 10 with a 26-pixel reach: walk
                    // sequences 0 (left) and 2 (right), strike sequences 1 and 3, and stepIndex 0
                    // for the chase and 1 for the attack.
                    if (isPlayerNear((short) 26, (short) 15, false)) {
                        if ((player.position.x > position.x
                                && animator.sequenceIndex == 2)
                                || (player.position.x <= position.x
                                && animator.sequenceIndex == 0)) {
                            velocityX = 0;
                            stepIndex = 1;
                            break;
                        }
                    }
                    // Turning compares with the box's left edge (x + offsetX) while the player is
                    // within Constants.centerX.
                    if (isPlayerNear(Constants.centerX, (short) 15, false)) {
                        if (player.position.x > position.x + bounds.offsetX
                                && direction == -1) {
                            direction = 1;
                            flipFrame();
                        } else if (player.position.x <= position.x + bounds.offsetX
                                && direction == 1) {
                            direction = -1;
                            flipFrame();
                        }
                    }
                    velocityX = (byte) (speeds[0][0] * direction);
                } else if (animator.sequenceIndex == 2
                          || animator.sequenceIndex == 0) {
                    if (direction > 0) {
                        animator.sequenceIndex = 3;
                    } else {
                        animator.sequenceIndex = 1;
                    }
                    animator.frameIndex = 0;
                } else if (animator.sequenceIndex == 3
                          || animator.sequenceIndex == 1) {
                    // Frame 1 strikes. Frame 2 ends the attack and rebuilds the 28-wide box with
                    // offset 0 facing right or 18 facing left.
                    if (animator.frameIndex == 1) {
                        if (isPlayerNear((short) 26, (short) 15, false) && ((player.position.x > position.x && animator.sequenceIndex == 3) || (player.position.x <= position.x && animator.sequenceIndex == 1))) {
                            player.bounceOff(this);
                        }
                    } else if (animator.frameIndex == 2) {
                        // Back to the chase, facing the player with the walk speed already set.
                        stepIndex = 0;
                        if (player.position.x > position.x) {
                            velocityX = speeds[0][0];
                            animator.sequenceIndex = 2;
                            direction = 1;
                            bounds.offsetX = 0;
                        } else {
                            velocityX = (byte) -speeds[0][0];
                            animator.sequenceIndex = 0;
                            direction = -1;
                            bounds.offsetX = 18;
                        }
                        bounds.width = 28;
                        animator.frameIndex = 0;
                    }
                }
                super.moveHorizontal();
                break;
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                // Drops off the thread when the player comes within 40 by 40. The box shrinks to
                // three quarters of its height and offsetY becomes a quarter of the new height: 32
                // becomes 24 with offset 6.
                if (fallRate == 0 && isPlayerNear((short) 40, (short) 40, false)) {
                    fallRate = 1;
                    animator.sequenceIndex = 2;
                    bounds.height = bounds.height * 3 / 4;
                    bounds.offsetY = (byte) (bounds.height / 4);
                } else if (fallRate != 0) {
                    if (isPlayerNear(Constants.screenWidth, Constants.screenHeight, false)) {
                        // Hops toward the player (2 sideways, -5 up) only after the 300 timer
                        // started on landing expires. Leaving the wide screenWidth by screenHeight box sends
                        // the enemy back to its thread.
                        if (animator.sequenceIndex == 3
                                && waitTimer != null && waitTimer.isExpired()) {
                            if (player.position.x > position.x) {
                                velocityX = 2;
                            } else {
                                velocityX = -2;
                            }
                            animator.sequenceIndex = 2;
                            velocityY = -5;
                            waitTimer = null;
                        }
                    } else {
                        reset();
                    }
                    super.moveHorizontal();
                }
                break;
            case 12:
            case 13:
            case 19:
            case 21:
            case 22:
            case 24:
                break;
            case 4:
            case 16:
                // Types 4 and 16 patrol at speeds[0][0] (2) while waitTimer is null. switchState()
                // starts a 2000 charge at speeds[1][0] (4). When it expires, sequences 2 and 5
                // return to 0 and 3, and the type 16 box is restored.
                if (waitTimer == null) {
                    // Trigger: the player within screenWidth / 3 by 40 and more than 10 pixels
                    // ahead on the facing side, where sequence 0 faces right and 3 faces left.
                    if (isPlayerNear((short) (Constants.screenWidth / 3), (short) 40, false)) {
                        if ((animator.sequenceIndex == 0 && player.position.x > position.x + 10)
                                || (animator.sequenceIndex == 3 && player.position.x < position.x - 10)) {
                            switchState();
                        }
                    }
                    velocityX = (byte) (speeds[0][0] * direction);
                } else if (waitTimer.isExpired()) {
                    if (animator.sequenceIndex == 2) {
                        animator.sequenceIndex = 0;
                        animator.frameIndex = 0;
                    } else if (animator.sequenceIndex == 5) {
                        animator.sequenceIndex = 3;
                        animator.frameIndex = 0;
                    }
                    if (type == 16) {
                        bounds.offsetY = 12;
                        bounds.height = 20;
                    }
                    invulnerable = false;
                    stepIndex = 0;
                    waitTimer = null;
                } else {
                    // The first charge call moves the wind-up 1 or 4 on to 2 or 5; the speed comes
                    // from speeds row 1.
                    if (animator.sequenceIndex == 1 || animator.sequenceIndex == 4) {
                        animator.sequenceIndex++;
                    }
                    velocityX = (byte) (speeds[1][0] * direction);
                }
                super.moveHorizontal();
                break;
            case 17:
                // A 2000 cooldown follows each shot, and nothing else happens while it runs.
                if (waitTimer != null) {
                    if (waitTimer.isExpired()) {
                        waitTimer = null;
                    }
                } else {
                    // With no cooldown and the player within 3/4 screenWidth by 15 while idle
                    // (sequence 0 or 2), it turns to the aim sequence, 3 for right or 1 for left,
                    // and does nothing more in that call.
                    if (isPlayerNear((short) (Constants.screenWidth * 3 / 4), (short) 15, false) && (animator.sequenceIndex == 0 || animator.sequenceIndex == 2)) {
                        if (player.position.x > position.x) {
                            animator.sequenceIndex = 3;
                            animator.frameIndex = 0;
                            break;
                        }
                        if (player.position.x <= position.x) {
                            animator.sequenceIndex = 1;
                            animator.frameIndex = 0;
                            break;
                        }
                    }
                    // At frame 1 of an aim sequence it fires from x + 22 with 8 to the right or
                    // from x - 11 with -8 to the left, using the last frame row, then returns to
                    // the matching idle sequence. stepIndex only holds the slot index here.
                    if (animator.frameIndex == 1) {
                        if (animator.sequenceIndex == 3) {
                            stepIndex = findFreeSlot();
                            if (stepIndex >= 0) {
                                projectiles[stepIndex] = new Monster(sprite,
                                        position.x + 22,
                                        position.y,
                                        (byte) 8,
                                        (byte) 0, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                            }
                            waitTimer = new Timer(2000);
                            animator.sequenceIndex = 2;
                            animator.frameIndex = 0;
                        } else if (animator.sequenceIndex == 1) {
                            stepIndex = findFreeSlot();
                            if (stepIndex >= 0) {
                                projectiles[stepIndex] = new Monster(sprite,
                                        position.x - 11,
                                        position.y,
                                        (byte) -8,
                                        (byte) 0, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                            }
                            waitTimer = new Timer(2000);
                            animator.sequenceIndex = 0;
                            animator.frameIndex = 0;
                        }
                    }
                }
                break;
            case 6:
                // direction works as a state here: 1 waits hidden, 0 emerges and fires, -1 plays
                // the following sequences, and any other value retreats and then waits 2000
                // inactive before returning to 1.
                if (direction == 1) {
                    if (isPlayerNear((short) (Constants.screenWidth * 2 / 5), (short) 40, false)) {
                        direction = 0;
                        switchState();
                    }
                } else if (direction == 0) {
                    // When the emerging sequence reaches its last frame the next one starts with a
                    // 1000 wait, and the enemy becomes active and alive.
                    if (waitTimer == null) {
                        if (animator.frameIndex == animator.frames[animator.sequenceIndex].length - 1) {
                            animator.sequenceIndex++;
                            animator.frameIndex = 0;
                            waitTimer = new Timer(1000);
                            active = true;
                            alive = true;
                        }
                    } else if (waitTimer.isExpired()) {
                        // After the wait it fires from x with -8 in sequence 2, otherwise from x +
                        // 16 with 8. With no free slot the sequence is advanced twice instead of
                        // once.
                        stepIndex = findFreeSlot();
                        if (stepIndex >= 0) {
                            if (animator.sequenceIndex == 2) {
                                projectiles[stepIndex] = new Monster(sprite,
                                        position.x,
                                        position.y,
                                        (byte) -8,
                                        (byte) 0, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                            } else {
                                projectiles[stepIndex] = new Monster(sprite,
                                        position.x + 16,
                                        position.y,
                                        (byte) 8,
                                        (byte) 0, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                            }
                            velocityY = 0;
                        } else {
                            animator.sequenceIndex++;
                        }
                        animator.sequenceIndex++;
                        animator.frameIndex = 0;
                        direction = -1;
                        waitTimer = null;
                    }
                } else if (direction == -1) {
                    // In state -1 the sequence steps once on entry and again when its 1000 wait
                    // ends, at which point the animator's timer is restarted with 100 for the
                    // retreat.
                    if (waitTimer == null) {
                        animator.sequenceIndex++;
                        animator.frameIndex = 0;
                        waitTimer = new Timer(1000);
                    } else if (waitTimer.isExpired()) {
                        animator.sequenceIndex++;
                        animator.frameIndex = 0;
                        direction = -2;
                        waitTimer = null;
                        animator.timer.restart(100);
                    }
                } else {
                    // The retreat sequence plays to its last frame, then the enemy goes back to
                    // sequence 0, turns inactive and not alive for 2000, and returns to waiting.
                    if (waitTimer == null) {
                        if (animator.frameIndex == animator.frames[animator.sequenceIndex].length - 1) {
                            animator.sequenceIndex = 0;
                            animator.frameIndex = 0;
                            active = false;
                            alive = false;
                            waitTimer = new Timer(2000);
                        }
                    } else if (waitTimer.isExpired()) {
                        waitTimer = null;
                        direction = 1;
                    }
                }
                break;
            case 7:
                // The animation sequence is the state: 0 idle, 1 and 4 wake toward a player on the
                // left or right, 2 and 5 stand ready, and 3 and 6 attack.
                switch (animator.sequenceIndex) {
                    case 0:
                        if (isPlayerNear((short) (Constants.screenWidth / 2), Constants.centerY, false)) {
                            if (player.position.x < position.x) {
                                animator.sequenceIndex++;
                                animator.frameIndex = 0;
                            } else {
                                position.x += sprite.offset.x / 2;
                                animator.sequenceIndex = 4;
                                animator.frameIndex = 0;
                            }
                        }
                        break;
                    case 1:
                    case 4:
                        // The wake sequences run to their last frame before moving on to the ready
                        // one.
                        if (animator.frameIndex == animator.frames[animator.sequenceIndex].length - 1) {
                            animator.sequenceIndex++;
                            animator.frameIndex = 0;
                        }
                        break;
                    case 2:
                    case 5:
                        // Swaps sides when the player passes the enemy, shifting x by the sprite
                        // offset in the matching direction.
                        if (player.position.x + bounds.offsetX + bounds.width < position.x
                                && animator.sequenceIndex == 5) {
                            animator.sequenceIndex = 2;
                            position.x -= sprite.offset.x;
                        } else if (player.position.x + bounds.offsetX > position.x + bounds.width
                                && animator.sequenceIndex == 2) {
                            animator.sequenceIndex = 5;
                            position.x += sprite.offset.x;
                        }
                        // With no cooldown a player within 30 by 30 starts the attack through
                        // switchState(); the 500 cooldown set after each attack is cleared once it
                        // expires.
                        if (waitTimer == null) {
                            if (isPlayerNear((short) 30, (short) 30, false)) {
                                switchState();
                            }
                        } else if (waitTimer.isExpired()) {
                            waitTimer = null;
                        }
                        break;
                    case 3:
                    case 6:
                        // The attack sequence plays to its last frame, then drops back to the
                        // ready one with a 500 cooldown.
                        if (animator.frameIndex == animator.frames[animator.sequenceIndex].length - 1) {
                            animator.sequenceIndex--;
                            waitTimer = new Timer(500);
                            animator.frameIndex = 0;
                        }
                        break;
                }
                break;
            case 8:
            case 20:
                // No state runs while Midlet.flags is 9, the value drawSprite() stores when it
                // opens this fight.
                if (Midlet.flags == 9) {
                    break;
                }
                // direction cycles through twelve states: odd values wait, even values charge. 2,
                // 6 and 10 run left to a limit, 4, 8 and 12 run back right to home, and 12 leads
                // back to 1. The first pair of charges stays on the ground, the second starts with
                // velocityY -12 and the third with -15.
                switch (direction) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                        // Entering a wait turns the run sequences 3 and 1 back to the standing
                        // ones 2 and 0.
                        if (animator.sequenceIndex == 3) {
                            animator.sequenceIndex = 2;
                            animator.frameIndex = 0;
                        }
                        if (animator.sequenceIndex == 1) {
                            animator.sequenceIndex = 0;
                            animator.frameIndex = 0;
                        }
                        if (waitTimer == null) {
                            // The animator's timer goes back to 200 for the wait; the start of a
                            // charge below sets 50.
                            animator.timer = new Timer(200);
                            // The wait shortens as health falls: 3000 - (6 - health) * 300 gives
                            // 3000 at health 6 and 1500 at health 1.
                            waitTimer = new Timer(3000 - (6 - health) * 300);
                        } else if (waitTimer.isExpired()) {
                            // The rightward charges also step 20 pixels right as they start.
                            switch (direction) {
                                case 1:
                                    direction = 2;
                                    break;
                                case 3:
                                    position.x += 20;
                                    direction = 4;
                                    break;
                                case 5:
                                    direction = 6;
                                    velocityY = -12;
                                    break;
                                case 7:
                                    position.x += 20;
                                    direction = 8;
                                    velocityY = -12;
                                    break;
                                case 9:
                                    direction = 10;
                                    velocityY = -15;
                                    break;
                                case 11:
                                    position.x += 20;
                                    direction = 12;
                                    velocityY = -15;
                                    break;
                            }
                            animator.sequenceIndex++;
                            animator.frameIndex = 0;
                            // The charge uses a smaller box. Type 8 also moves down 30, which the
                            // snap at the end of the charge undoes by setting y to the row top
                            // minus the restored box width of 49.
                            if (type == 8) {
                                bounds.width = 34;
                                bounds.height = 32;
                                bounds.offsetY = 0;
                                position.y += 30;
                            } else {
                                bounds.width = 30;
                                bounds.height = 30;
                                bounds.offsetY = 30;
                                bounds.offsetX = 11;
                            }
                            // Charging sets invulnerable and clears shown, so the shown test in
                            // takeHit() no longer ignores hits on type 8.
                            invulnerable = true;
                            shown = false;
                            animator.timer = new Timer(50);
                            visible = true;
                            waitTimer = null;
                        }
                        break;
                    case 2:
                    case 6:
                    case 10:
                        // Left charges show sequence 4 in place of the wait's sequence 1.
                        if (animator.sequenceIndex == 1) {
                            animator.sequenceIndex = 4;
                        }
                        // Left limit: the spawn x minus 13 tiles minus the box width. With 16-px
                        // tiles, spawn column 40 and width 49, that is 640 - 208 - 49 = 383.
                        // Reaching it snaps to the limit, restores the full box and makes the
                        // enemy vulnerable again (invulnerable false).
                        if (position.x < waypoints[0][0] * Globals.tileSize.x - Globals.tileSize.x * 13 - bounds.width) {
                            direction++;
                            animator.sequenceIndex = 3;
                            animator.frameIndex = 0;
                            if (type == 8) {
                                bounds.offsetY = 0;
                                bounds.height = 64;
                                bounds.width = 49;
                            } else {
                                bounds.width = 46;
                                bounds.height = 59;
                                bounds.offsetY = 0;
                                bounds.offsetX = 5;
                            }
                            position.x = waypoints[0][0] * Globals.tileSize.x - Globals.tileSize.x * 13 - bounds.width;
                            position.y = this.waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y - bounds.width;
                            invulnerable = false;
                            waitTimer = null;
                            velocityX = 0;
                            break;
                        }
                        if (direction == 2) {
                            // First charge speed is -(12 - health): -6 at health 6 and -11 at
                            // health 1. The second charge is a fixed -6 and the third -9.
                            velocityX = (byte) -(12 - health);
                        } else if (direction == 6) {
                            velocityX = -6;
                        } else {
                            // Type 20 drops three shots from its bottom centre, but only while
                            // velocityY is 0. The arguments are (-5, 5), (5, 5) and (0, 8). A shot
                            // that finds no free slot in projectiles is skipped.
                            if (type == 20 && velocityY == 0) {
                                if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                        position.x + bounds.width / 2,
                                        position.y + bounds.height,
                                        (byte) -5,
                                        (byte) 5, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                                if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                        position.x + bounds.width / 2,
                                        position.y + bounds.height,
                                        (byte) 5,
                                        (byte) 5, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                                if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                        position.x + bounds.width / 2,
                                        position.y + bounds.height,
                                        (byte) 0,
                                        (byte) 8, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                            }
                            velocityX = -9;
                        }
                        break;
                    case 4:
                    case 8:
                    case 12:
                        // Right charges use sequence 4 for type 8 and 5 for type 20.
                        if (animator.sequenceIndex == 3) {
                            if (type == 8) {
                                animator.sequenceIndex = 4;
                            } else {
                                animator.sequenceIndex = 5;
                            }
                        }
                        // A right charge ends once x passes the home x: it snaps home, restores
                        // the full box and moves to the next wait (4 to 5, 8 to 9, 12 to 1).
                        if (position.x > waypoints[0][0] * Globals.tileSize.x) {
                            if (direction == 4) {
                                direction = 5;
                            } else if (direction == 8) {
                                direction = 9;
                            } else if (direction == 12) {
                                direction = 1;
                            }
                            animator.sequenceIndex = 1;
                            animator.frameIndex = 0;
                            if (type == 8) {
                                bounds.offsetY = 0;
                                bounds.height = 64;
                                bounds.width = 49;
                            } else {
                                bounds.width = 46;
                                bounds.height = 59;
                                bounds.offsetY = 0;
                                bounds.offsetX = 5;
                            }
                            position.x = waypoints[0][0] * Globals.tileSize.x;
                            position.y = waypoints[0][1] * GameLevel.world.layers[layer].tileSize.y - bounds.width;
                            invulnerable = false;
                            waitTimer = null;
                            velocityX = 0;
                            break;
                        }
                        if (direction == 4) {
                            // Mirror of the left speeds: 12 - health on the first right charge,
                            // then 6, and 9 on the third.
                            velocityX = (byte) (12 - health);
                        } else if (direction == 8) {
                            velocityX = 6;
                        } else {
                            if (type == 20 && velocityY == 0) {
                                if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                        position.x + bounds.width / 2,
                                        position.y + bounds.height,
                                        (byte) -5,
                                        (byte) 5, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                                if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                        position.x + bounds.width / 2,
                                        position.y + bounds.height,
                                        (byte) 5,
                                        (byte) 5, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                                if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                        position.x + bounds.width / 2,
                                        position.y + bounds.height,
                                        (byte) 0,
                                        (byte) 8, type,
                                        new byte[][]{animator.frames[animator.frames.length - 1]});
                            }
                            velocityX = 9;
                        }
                        break;
                }
                super.moveHorizontal();
                break;
            case 23:
                // Sequence 0 waits for a player within 16 by 16. In sequence 1, frame 1 sets alive
                // and frame 2 returns to sequence 0 with alive cleared.
                if (animator.sequenceIndex == 0) {
                    if (isPlayerNear((short) 16, (short) 16, false)) {
                        animator.sequenceIndex = 1;
                    }
                } else {
                    if (animator.frameIndex == 1) {
                        alive = true;
                    } else if (animator.frameIndex == 2) {
                        animator.sequenceIndex = 0;
                        animator.frameIndex = 0;
                        alive = false;
                    }
                }
                break;
            case 25:
                // Type 25 uses direction as a state. 0 waits for flags. 1 and 9 pull away. 2 and 4
                // run left and right across the screen. 3 is hidden off screen. 5 and 7 slow to a
                // stop. 6 and 8 stand still. 10 and 11 pass high overhead. Only standing (6 and 8)
                // clears invulnerable.
                switch (direction) {
                    case 0:
                        // No state runs while Midlet.flags is 9, the value drawSprite() stores
                        // when it opens this fight.
                        if (Midlet.flags == 9) {
                            break;
                        }
                        direction = 1;
                        break;
                    case 1:
                        // Pulls away leftwards with the speed rising by 1 per call until stepIndex
                        // passes 2, then runs left in state 2 with sequence 2.
                        if (stepIndex <= 2) {
                            stepIndex++;
                            velocityX = (byte) -stepIndex;
                            animator.sequenceIndex = 1;
                            animator.frameIndex = 0;
                            invulnerable = true;
                            break;
                        }
                        direction++;
                        animator.sequenceIndex = 2;
                        animator.frameIndex = 0;
                        break;
                    case 2:
                        // Leaving past the left screen edge (camera.x - Constants.centerX) hides it
                        // and starts the 3000 wait of state 3.
                        if (position.x + bounds.width < GameLevel.world.camera.x - Constants.centerX) {
                            direction = 3;
                            visible = false;
                            alive = false;
                            waitTimer = new Timer(3000);
                            break;
                        }
                        // Speed grows by one per frame while stepIndex is at most 6 + (6 -
                        // health), so it tops out one above that cap: 7 at health 6 and 12 at
                        // health 1. If segmentIndex is non-zero, the enemy entered slowly to stop
                        // at a waypoint and the speed does not grow.
                        if (stepIndex <= (6 + (6 - health))
                                && segmentIndex == 0) {
                            stepIndex++;
                        }
                        velocityX = (byte) -stepIndex;
                        // Stop test: once the box centre lies inside the target column it moves to
                        // state 5 and slows to a stand.
                        if (segmentIndex != 0 && (position.x + bounds.width / 2) >= waypoints[segmentIndex][0] * Globals.tileSize.x
                                && (position.x + bounds.width / 2) <= (waypoints[segmentIndex][0] + 1) * Globals.tileSize.x) {
                            direction = 5;
                        }
                        break;
                    case 3:
                        // reappear at a random side or height
                        if (waitTimer.isExpired()) {
                            // The side follows the sequence it left with: after sequence 2 it
                            // re-enters from the left edge moving right, otherwise from the right
                            // edge moving left. Each side is a coin toss between a ground run,
                            // fast at 6 + (6 - health) or slow at 3 with a random stop, and a high
                            // pass six rows above home.
                            if (animator.sequenceIndex == 2) {
                                if (Math.abs(Globals.random.nextInt()) % 2 == 0) {
                                    animator.sequenceIndex = 7;
                                    animator.frameIndex = 0;
                                    stepIndex = (byte) (6 + (6 - health));
                                    direction = 4;
                                    waitTimer = null;
                                    if (Math.abs(Globals.random.nextInt()) % 2 == 0) {
                                        segmentIndex = 0;
                                    } else {
                                        segmentIndex = (byte) Math.abs(Globals.random.nextInt() % 7);
                                        stepIndex = 3;
                                    }
                                    position.x = GameLevel.world.camera.x - Constants.centerX - sprite.size.x;
                                    position.y = (waypoints[0][1] + 1) * Globals.tileSize.y - sprite.size.y;
                                    visible = true;
                                    alive = true;
                                    invulnerable = true;
                                } else {
                                    position.y = (waypoints[0][1] - 6) * Globals.tileSize.y;
                                    animator.sequenceIndex = 8;
                                    animator.frameIndex = 0;
                                    stepIndex = (byte) (6 + (6 - health));
                                    visible = true;
                                    alive = true;
                                    invulnerable = true;
                                    direction = 10;
                                    waitTimer = null;
                                    segmentIndex = 0;
                                }
                            } else {
                                if (Math.abs(Globals.random.nextInt()) % 2 == 0) {
                                    animator.sequenceIndex = 2;
                                    animator.frameIndex = 0;
                                    stepIndex = (byte) (6 + (6 - health));
                                    direction = 2;
                                    waitTimer = null;
                                    if (Math.abs(Globals.random.nextInt()) % 2 == 0) {
                                        segmentIndex = 0;
                                    } else {
                                        segmentIndex = (byte) Math.abs(Globals.random.nextInt() % 7);
                                        stepIndex = 3;
                                    }
                                    position.x = GameLevel.world.camera.x + Constants.centerX;
                                    position.y = (waypoints[0][1] + 1) * Globals.tileSize.y - sprite.size.y;
                                    visible = true;
                                    alive = true;
                                    invulnerable = true;
                                } else {
                                    position.y = (waypoints[0][1] - 6) * Globals.tileSize.y;
                                    animator.sequenceIndex = 3;
                                    animator.frameIndex = 0;
                                    stepIndex = (byte) (6 + (6 - health));
                                    visible = true;
                                    alive = true;
                                    invulnerable = true;
                                    direction = 11;
                                    waitTimer = null;
                                    segmentIndex = 0;
                                }
                            }
                        } else {
                            // While hidden it follows the camera, just off the edge it will enter
                            // from.
                            if (animator.sequenceIndex == 2) {
                                position.x = GameLevel.world.camera.x - Constants.centerX - sprite.size.x;
                            } else {
                                position.x = GameLevel.world.camera.x + Constants.centerX;
                            }
                        }
                        break;
                    case 4:
                        // Rightward run: it hides once x minus the box width is past the right
                        // screen edge, camera.x + centerX.
                        if (position.x - bounds.width > GameLevel.world.camera.x + Constants.centerX) {
                            direction = 3;
                            visible = false;
                            alive = false;
                            waitTimer = new Timer(3000);
                            break;
                        }
                        // The speed grows as in state 2 but positive, with invulnerable kept set
                        // while it accelerates.
                        if (stepIndex <= (6 + (6 - health))
                                && segmentIndex == 0) {
                            stepIndex++;
                            velocityX = stepIndex;
                            invulnerable = true;
                        } else {
                            velocityX = stepIndex;
                        }
                        if (segmentIndex != 0 && (position.x + bounds.width / 2) >= waypoints[segmentIndex][0] * Globals.tileSize.x
                                && (position.x + bounds.width / 2) <= (waypoints[segmentIndex][0] + 1) * Globals.tileSize.x) {
                            direction = 7;
                        }
                        break;
                    case 5:
                        // Slows by one per frame until stepIndex reaches 0. Then it stands for
                        // 3000 with the full-height box and can be hurt, because invulnerable is
                        // false.
                        if (stepIndex > 0) {
                            stepIndex--;
                            velocityX = (byte) -stepIndex;
                            animator.sequenceIndex = 1;
                            animator.frameIndex = 0;
                            invulnerable = true;
                            break;
                        }
                        direction = 6;
                        bounds.offsetY = 0;
                        bounds.height = sprite.size.y;
                        animator.sequenceIndex = 0;
                        animator.frameIndex = 0;
                        invulnerable = false;
                        velocityX = 0;
                        segmentIndex = 0;
                        waitTimer = new Timer(3000);
                        break;
                    case 6:
                        // waitTimer is always set on entry to states 6 and 8, so isExpired() is safe
                        // here.
                        if (waitTimer.isExpired()) {
                            // When the stand ends, stepIndex 0 becomes -1 and velocityX 1, so over
                            // the next calls state 1 gives 0, -1, -2, -3 before running left in
                            // state 2. The low box returns for the run.
                            stepIndex--;
                            velocityX = (byte) -stepIndex;
                            animator.sequenceIndex = 1;
                            animator.frameIndex = 0;
                            invulnerable = true;
                            waitTimer = null;
                            direction = 1;
                            bounds.offsetY = 13;
                            bounds.height = 23;
                        }
                        break;
                    case 7:
                        // Mirror of state 5 for a stop while running right: slows through sequence
                        // 6, then stands in sequence 5 for 3000 with the full box and invulnerable
                        // cleared.
                        if (stepIndex > 0) {
                            animator.sequenceIndex = 6;
                            animator.frameIndex = 0;
                            stepIndex--;
                            velocityX = stepIndex;
                            invulnerable = true;
                            break;
                        }
                        direction = 8;
                        bounds.offsetY = 0;
                        bounds.height = sprite.size.y;
                        animator.sequenceIndex = 5;
                        animator.frameIndex = 0;
                        invulnerable = false;
                        velocityX = 0;
                        segmentIndex = 0;
                        waitTimer = new Timer(3000);
                        break;
                    case 8:
                        // When the stand ends it pulls away rightwards through state 9 with the
                        // low box.
                        if (waitTimer.isExpired()) {
                            stepIndex--;
                            velocityX = stepIndex;
                            animator.sequenceIndex = 6;
                            animator.frameIndex = 0;
                            invulnerable = true;
                            waitTimer = null;
                            direction = 9;
                            bounds.offsetY = 13;
                            bounds.height = 23;
                        }
                        break;
                    case 9:
                        // Accelerates right by 1 per call until stepIndex passes 2, then runs
                        // right in state 4 with sequence 7.
                        if (stepIndex <= 2) {
                            stepIndex++;
                            velocityX = stepIndex;
                            animator.sequenceIndex = 6;
                            animator.frameIndex = 0;
                            invulnerable = true;
                            break;
                        }
                        direction = 4;
                        animator.sequenceIndex = 7;
                        animator.frameIndex = 0;
                        break;
                    case 10:
                        if (position.x - bounds.width > GameLevel.world.camera.x + Constants.centerX) {
                            direction = 3;
                            visible = false;
                            alive = false;
                            waitTimer = new Timer(3000);
                            break;
                        }
                        // Sequence 9 lasts one call before returning to 7. Sequence 8 is only set
                        // on entry, so one shot at most falls per pass.
                        if (animator.sequenceIndex == 9) {
                            animator.sequenceIndex = 7;
                            animator.frameIndex = 0;
                        }
                        // While still in sequence 8 with its centre within a tile of the player's
                        // box, it switches to 9 and drops a shot from x + 10, y + 28 with the
                        // arguments 1 and 0, animated by the last two frame rows.
                        if (animator.sequenceIndex == 8
                                && (position.x + bounds.width / 2) > player.position.x - Globals.tileSize.x
                                && (position.x + bounds.width / 2) < player.position.x + player.bounds.width + Globals.tileSize.x) {
                            animator.sequenceIndex = 9;
                            animator.frameIndex = 0;
                            if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                    position.x + 10,
                                    position.y + 28,
                                    (byte) 1,
                                    (byte) 0, type,
                                    new byte[][]{animator.frames[animator.frames.length - 2], animator.frames[animator.frames.length - 1]});
                        }
                        if (stepIndex <= (6 + (6 - health))) {
                            stepIndex++;
                            velocityX = stepIndex;
                            invulnerable = true;
                        } else {
                            velocityX = stepIndex;
                        }
                        break;
                    case 11:
                        // Leftward high pass, the mirror of state 10: sequence 3 drops one shot
                        // from x, y + 28 with -1 and 0 and becomes 4, which turns into 2 on the
                        // next call.
                        if (position.x + bounds.width < GameLevel.world.camera.x - Constants.centerX) {
                            direction = 3;
                            visible = false;
                            alive = false;
                            waitTimer = new Timer(3000);
                            break;
                        }
                        if (animator.sequenceIndex == 4) {
                            animator.sequenceIndex = 2;
                            animator.frameIndex = 0;
                        }
                        if (animator.sequenceIndex == 3
                                && (position.x + bounds.width / 2) > player.position.x - Globals.tileSize.x
                                && (position.x + bounds.width / 2) < player.position.x + player.bounds.width + Globals.tileSize.x) {
                            animator.sequenceIndex = 4;
                            animator.frameIndex = 0;
                            if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                    position.x,
                                    position.y + 28,
                                    (byte) -1,
                                    (byte) 0, type,
                                    new byte[][]{animator.frames[animator.frames.length - 2], animator.frames[animator.frames.length - 1]});
                        }
                        if (stepIndex <= (6 + (6 - health))) {
                            stepIndex++;
                        }
                        velocityX = (byte) -stepIndex;
                        break;
                }
                super.moveHorizontal();
                break;
            case 26:
                // direction is a state: 0 waits for the fight, 1 jumps between waypoints, 2 fires
                // after landing and 3 rests.
                switch (direction) {
                    case 0:
                        if (Midlet.flags == 9) {
                            break;
                        }
                        direction = 1;
                        break;
                    case 1:
                        if (delay == 0) {
                            // jump to the next waypoint
                            segmentIndex = (byte) ((segmentIndex + 1) % 6);
                            // stepIndex counts jumps since the last rest. delay 1 marks the jump
                            // as in flight, and fallRate 1 is set for the flight and cleared again
                            // on landing.
                            stepIndex++;
                            delay = 1;
                            fallRate = 1;
                            // One pair of launch values per target index: sideways 4, 0 or -4 and
                            // upward -9 to -15, or only -4 for the last target.
                            switch (segmentIndex) {
                                case 0:
                                    velocityX = 4;
                                    velocityY = -9;
                                    animator.sequenceIndex = 6;
                                    animator.frameIndex = 0;
                                    break;
                                case 1:
                                    velocityX = 4;
                                    velocityY = -13;
                                    animator.sequenceIndex = 6;
                                    animator.frameIndex = 0;
                                    break;
                                case 2:
                                    velocityX = 0;
                                    velocityY = -15;
                                    animator.sequenceIndex = 1;
                                    animator.frameIndex = 0;
                                    break;
                                case 3:
                                    velocityX = -4;
                                    velocityY = -12;
                                    animator.sequenceIndex = 1;
                                    animator.frameIndex = 0;
                                    break;
                                case 4:
                                    velocityX = -4;
                                    velocityY = -9;
                                    animator.sequenceIndex = 1;
                                    animator.frameIndex = 0;
                                    break;
                                case 5:
                                    velocityX = 0;
                                    velocityY = -4;
                                    animator.sequenceIndex = 7;
                                    animator.frameIndex = 0;
                                    break;
                            }
                        } else {
                            // In flight the take-off sequences 6 and 1 move on after frame 1, and
                            // once falling the art switches to the descent sequences 8 or 3 and
                            // then to 12 or 11.
                            if ((animator.sequenceIndex == 6 || animator.sequenceIndex == 1)
                                    && animator.frameIndex == 1) {
                                animator.sequenceIndex++;
                                animator.frameIndex = 0;
                            }
                            if (velocityY > 0) {
                                if (animator.sequenceIndex == 6
                                        || animator.sequenceIndex == 7) {
                                    animator.sequenceIndex = 8;
                                    animator.frameIndex = 0;
                                }
                                if (animator.sequenceIndex == 1
                                        || animator.sequenceIndex == 2) {
                                    animator.sequenceIndex = 3;
                                    animator.frameIndex = 0;
                                }
                                if (animator.sequenceIndex == 8
                                        && animator.frameIndex == 1) {
                                    animator.sequenceIndex = 12;
                                    animator.frameIndex = 0;
                                }
                                if (animator.sequenceIndex == 3
                                        && animator.frameIndex == 1) {
                                    animator.sequenceIndex = 11;
                                    animator.frameIndex = 0;
                                }
                            }
                            boolean reachedX = false;
                            boolean reachedY = false;
                            // Horizontal arrival snaps the sprite so its centre sits on the right
                            // edge of the target column: x = (column + 1) * tile - half the sprite
                            // width. After the snap velocityX is 0, so the <= test keeps reporting
                            // arrival on later calls.
                            if (velocityX > 0) {
                                if (position.x >= (waypoints[segmentIndex][0] + 1) * Globals.tileSize.x - sprite.size.x / 2) {
                                    position.x = (waypoints[segmentIndex][0] + 1) * Globals.tileSize.x - sprite.size.x / 2;
                                    reachedX = true;
                                    velocityX = 0;
                                }
                            } else {
                                if (position.x <= (waypoints[segmentIndex][0] + 1) * Globals.tileSize.x - sprite.size.x / 2) {
                                    position.x = (waypoints[segmentIndex][0] + 1) * Globals.tileSize.x - sprite.size.x / 2;
                                    reachedX = true;
                                    velocityX = 0;
                                }
                            }
                            // Vertical arrival is tested before the step is applied: if moving by
                            // velocityY would reach the landing height, the bottom goes onto the
                            // bottom of the target row and the fall stops.
                            if (velocityY >= 0) {
                                if (position.y + velocityY >= (waypoints[segmentIndex][1] + 1) * Globals.tileSize.y - sprite.size.y) {
                                    position.y = (waypoints[segmentIndex][1] + 1) * Globals.tileSize.y - sprite.size.y;
                                    velocityY = 0;
                                    fallRate = 0;
                                    reachedY = true;
                                }
                            }
                            if (reachedX
                                    && reachedY) {
                                // landed on the waypoint
                                if (stepIndex == 9 - health) {
                                    stepIndex = 0;
                                    direction = 3;
                                    animator.sequenceIndex = 10;
                                    animator.frameIndex = 0;
                                    invulnerable = false;
                                    waitTimer = new Timer(3000);
                                } else {
                                    // Otherwise it faces the player with a firing sequence (9
                                    // right, 4 left), played at 100 in state 2.
                                    if (player.position.x > position.x) {
                                        animator.sequenceIndex = 9;
                                        animator.frameIndex = 0;
                                    } else {
                                        animator.sequenceIndex = 4;
                                        animator.frameIndex = 0;
                                    }
                                    animator.timer = new Timer(100);
                                    direction = 2;
                                }
                            }
                        }
                        break;
                    case 2:
                        // Fires on frame 4 of the firing sequence and goes back to jumping with
                        // delay 0. Shots leave from x + 20 or x + 40, and most are aimed by
                        // dividing the pixel distance to another waypoint by 9, cast to byte: a
                        // gap of 90 pixels gives 10.
                        if (animator.frameIndex == 4) {
                            animator.timer = new Timer(200);
                            direction = 1;
                            delay = 0;
                            switch (segmentIndex) {
                                case 0:
                                    if (animator.sequenceIndex == 9) {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 40) - (waypoints[1][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[1][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 40) - (waypoints[2][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[2][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -2,
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[3][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    } else {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[3][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[3][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[4][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[4][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) 2,
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[5][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    }
                                    break;
                                case 1:
                                    if (animator.sequenceIndex == 9) {
                                        // From this perch the right-facing volley is a fixed fan:
                                        // 7 with -4, 0 and 4.
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) 7,
                                                (byte) -4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) 7,
                                                (byte) 0, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) 7,
                                                (byte) 4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    } else {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[3][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[3][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[4][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[4][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[5][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[5][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    }
                                    break;
                                case 2:
                                    if (animator.sequenceIndex == 9) {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) 7,
                                                (byte) -4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) 7,
                                                (byte) 0, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) 7,
                                                (byte) 4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    } else {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[3][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[3][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[4][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[4][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[5][0] * Globals.tileSize.x)) / 9),
                                                (byte) (Math.abs((position.y + 30) - (waypoints[5][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    }
                                    break;
                                case 3:
                                    if (animator.sequenceIndex == 9) {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 40) - (waypoints[4][0] * Globals.tileSize.x)) / 9),
                                                (byte) (Math.abs((position.y + 30) - (waypoints[4][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 40) - (waypoints[5][0] * Globals.tileSize.x)) / 9),
                                                (byte) (Math.abs((position.y + 30) - (waypoints[5][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -2,
                                                (byte) (Math.abs((position.y + 30) - (waypoints[0][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    } else {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[4][0] * Globals.tileSize.x)) / 9),
                                                (byte) (Math.abs((position.y + 30) - (waypoints[4][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) -(Math.abs((position.x + 20) - (waypoints[5][0] * Globals.tileSize.x)) / 9),
                                                (byte) (Math.abs((position.y + 30) - (waypoints[5][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) 2,
                                                (byte) (Math.abs((position.y + 30) - (waypoints[0][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    }
                                    break;
                                case 4:
                                    if (animator.sequenceIndex == 9) {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 20) - (waypoints[1][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[1][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 20) - (waypoints[2][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[2][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 20) - (waypoints[0][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[0][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    } else {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -7,
                                                (byte) -4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -7,
                                                (byte) 0, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -7,
                                                (byte) 4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    }
                                    break;
                                case 5:
                                    if (animator.sequenceIndex == 9) {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 20) - (waypoints[1][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[1][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 20) - (waypoints[2][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[2][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 20,
                                                position.y + 30,
                                                (byte) (Math.abs((position.x + 20) - (waypoints[0][0] * Globals.tileSize.x)) / 9),
                                                (byte) -(Math.abs((position.y + 30) - (waypoints[0][1] * Globals.tileSize.y)) / 9), type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    } else {
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -7,
                                                (byte) -4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -7,
                                                (byte) 0, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                        if (findFreeSlot() >= 0) projectiles[findFreeSlot()] = new Monster(sprite,
                                                position.x + 40,
                                                position.y + 30,
                                                (byte) -7,
                                                (byte) 4, type,
                                                new byte[][]{animator.frames[animator.frames.length - 1]});
                                    }
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // waitTimer is set when entering state 3. A hit in takeHit() replaces it with
                        // 400, which ends the rest sooner.
                        if (waitTimer.isExpired()) {
                            // The rest ends: invulnerable again and delay 0, so the next jump
                            // starts on the next call.
                            invulnerable = true;
                            waitTimer = null;
                            direction = 1;
                            delay = 0;
                        }
                        break;
                }
                super.moveHorizontal();
                break;
            default:
                break;
        }
    }

    /**
     * Vertical half of the per-frame behaviour; health at or below 0 stops it as in
     * moveHorizontal(). Several types only pass through to super.moveVertical(), the rest run
     * bounces, drops and path steps here.
     */
    public final void moveVertical() {
        if (health <= 0) {
            return;
        }
        switch (type) {
            case 5:
            case 11:
                // During a dive the vertical motion comes from velocityY through super alone.
                if (segmentIndex < 0) {
                    super.moveVertical();
                    break;
                }
                super.moveVertical();
                atVerticalEdge = false;
                // The same edge logic as the horizontal path, using column 1 of waypoints and
                // speeds. Both waypoints share the spawn row and the vertical speed is 0, so y
                // does not step here; both methods can clear an expired pause.
                if (waitTimer == null) {
                    if (waypoints[segmentIndex][1] < waypoints[segmentIndex + direction][1]) {
                        if (position.y + speeds[stepIndex][1] * direction >= waypoints[segmentIndex + direction][1] * Globals.tileSize.y) {
                            if (position.y <= waypoints[segmentIndex + direction][1] * Globals.tileSize.y) {
                                atVerticalEdge = true;
                            }
                        }
                    } else if (position.y + speeds[stepIndex][1] * direction <= waypoints[segmentIndex + direction][1] * Globals.tileSize.y) {
                        if (position.y >= waypoints[segmentIndex + direction][1] * Globals.tileSize.y) {
                            atVerticalEdge = true;
                        }
                    }
                    if (!atVerticalEdge) {
                        position.y += speeds[stepIndex][1] * direction;
                    }
                    if (atVerticalEdge) {
                        if (direction > 0) {
                            position.y = waypoints[segmentIndex + direction][1] * Globals.tileSize.y;
                            if (segmentIndex >= waypoints.length - 2) {
                                direction = -1;
                                flipFrame();
                                if (delay != 0) {
                                    waitTimer = new Timer(delay);
                                }
                            } else {
                                stepIndex++;
                            }
                            segmentIndex++;
                            break;
                        }
                        position.y = waypoints[segmentIndex + direction][1] * Globals.tileSize.y;
                        if (segmentIndex <= 1) {
                            direction = 1;
                            flipFrame();
                            if (delay != 0) {
                                waitTimer = new Timer(delay);
                            }
                        } else {
                            stepIndex--;
                        }
                        segmentIndex--;
                    }
                } else {
                    if (waitTimer.isExpired()) {
                        waitTimer = null;
                    }
                }
                break;
            case 12:
                // After the launch wait, sequence 1 shows while rising and 0 while falling above
                // the top of the home row. Falling back to the row calls reset(), which re-arms
                // the same wait, except when GameScreen.level.levelNumber is 6.
                if (waitTimer == null) {
                    if (position.y < waypoints[0][1] * Globals.tileSize.y) {
                        if (velocityY <= 0) {
                            animator.sequenceIndex = 1;
                        } else {
                            animator.sequenceIndex = 0;
                        }
                    } else if (velocityY > 0 && GameScreen.level.levelNumber != 6) {
                        reset();
                    }
                    super.moveVertical();
                } else if (waitTimer.isExpired()) {
                    // The launch: fallRate 1 and 17 subtracted from velocityY, which reset() left
                    // at 0, so it starts at -17.
                    fallRate = 1;
                    velocityY = (byte) (velocityY - 17);
                    waitTimer = null;
                }
                break;
            case 13:
            case 24:
                // Types 13 and 24 fall once their wait ends, in sequence 0.
                // resolveVerticalCollision() switches them to sequence 1 when they land more than
                // two tiles down, and frame 2 of that sequence calls reset().
                if (waitTimer == null) {
                    if (animator.sequenceIndex == 0) {
                        super.moveVertical();
                    } else {
                        if (animator.frameIndex == 2) {
                            reset();
                        }
                    }
                } else if (waitTimer.isExpired()) {
                    fallRate = 1;
                    waitTimer = null;
                }
                break;
            case 4:
            case 16:
                super.moveVertical();
                break;
            case 9:
                super.moveVertical();
                break;
            case 10:
                super.moveVertical();
                break;
            case 8:
            case 20:
                super.moveVertical();
                break;
            case 14:
                super.moveVertical();
                break;
            case 15:
                super.moveVertical();
                break;
            case 6:
            case 7:
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                super.moveVertical();
                // Hanging bob: y moves 3 pixels a call in direction. Reaching the top of the
                // anchor row pushes it 1 pixel below and reverses it, and the turn at the bottom
                // comes from resolveVerticalCollision(). velocityY mirrors the sign of the step.
                if (fallRate == 0) {
                    if (position.y <= waypoints[0][1] * Globals.tileSize.y) {
                        position.y = waypoints[0][1] * Globals.tileSize.y + 1;
                        direction *= -1;
                        flipFrame();
                    }
                    position.y += speeds[0][1] * direction;
                    if (speeds[0][1] * direction < 0) {
                        velocityY = -1;
                    } else {
                        velocityY = 1;
                    }
                }
                break;
            case 18:
                if (stepIndex == 0) {
                    // Type 18 waits for the player to be within centerX / 2 by centerY and below it.
                    if (isPlayerNear((short) (Constants.centerX / 2), Constants.centerY, false) && player.position.y > position.y) {
                        stepIndex = 1;
                        direction = 3;
                    }
                } else {
                    // shake before dropping
                    if (stepIndex < 10) {
                        position.x += direction;
                        direction *= -1;
                        stepIndex++;
                    } else {
                        position.x = waypoints[0][0] * Globals.tileSize.x;
                        fallRate = 1;
                        collides = true;
                    }
                }
                super.moveVertical();
                break;
            case 26:
                super.moveVertical();
                break;
            case 19:
            case 21:
                // The same bounce as type 12 with three sequences by the sign of velocityY (0
                // rising, 1 at rest, 2 falling) and reset() on every return to the home row, on
                // any level.
                if (waitTimer == null) {
                    if (position.y < waypoints[0][1] * Globals.tileSize.y) {
                        if (velocityY < 0) {
                            animator.sequenceIndex = 0;
                        } else if (velocityY == 0) {
                            animator.sequenceIndex = 1;
                        } else {
                            animator.sequenceIndex = 2;
                        }
                    } else if (velocityY > 0) {
                        reset();
                    }
                    super.moveVertical();
                } else if (waitTimer.isExpired()) {
                    fallRate = 1;
                    velocityY = (byte) (velocityY - 17);
                    waitTimer = null;
                }
                break;
            case 22:
                // A helper thrown by type 14 flies while stepIndex is positive, in sequence 1
                // rising and 0 falling. Once more than 10 pixels below the top of its home row it
                // snaps back to the row and ends the flight; direction -1 also replaces the column
                // offset type 14 stored there.
                if (stepIndex > 0) {
                    if (position.y <= waypoints[0][1] * Globals.tileSize.y + 10) {
                        if (velocityY <= 0) {
                            animator.sequenceIndex = 1;
                        } else {
                            animator.sequenceIndex = 0;
                        }
                    } else {
                        position.y = waypoints[0][1] * Globals.tileSize.y;
                        stepIndex = 0;
                        velocityY = 0;
                        direction = -1;
                    }
                    super.moveVertical();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to the carrier slots passed in. With a null array nothing runs, not even the
     * WalkingEnemy handling. Three conditions are checked per carrier in order, and the first
     * match returns at once.
     */
    public final void resolveVerticalCollision(SpriteSlot[] carriers) {
        if (health <= 0) {
            return;
        }
        if (carriers != null) {
            for (byte i = 0; i < carriers.length; i++) {
                // The first carrier that matches ends processing, and
                // super.resolveVerticalCollision() is skipped. A carrier whose sprite has the 0x40
                // flag ends this enemy unless invulnerable is set or it is type 14.
                if ((carriers[i].sprite.flags & 0x40) > 0 && !invulnerable && type != 14) {
                    // The kill shows a popup: GameLevel gets this enemy, a 75 timer and frame 0,
                    // and drawSprite() hides the enemy once GameLevel.popupFrame reaches 1.
                    GameLevel.popupTarget = this;
                    GameLevel.popupTimer = new Timer(75);
                    GameLevel.popupFrame = 0;
                    health = 0;
                    die();
                    return;
                }
                // A type 18 whose box middle is above a carrier's top moves to layer 0, stops
                // being alive and takes a 16-high box; the height test makes this happen once per
                // reset().
                if (type == 18 && position.y + bounds.height / 2 < carriers[i].body.origin.y && bounds.height != 16) {
                    GameLevel.world.setSpriteLayer(this, (byte) 0);
                    alive = false;
                    bounds.height = 16;
                    return;
                }
                // Types 13 and 24 stop once they have fallen more than two tiles below their
                // start: sequence 1, no collisions, no fall, no vertical speed.
                if (collides
                        && (type == 13 || type == 24)
                        && position.y - (waypoints[0][1] * Globals.tileSize.y) > 2 * Globals.tileSize.y) {
                    animator.sequenceIndex = 1;
                    collides = false;
                    fallRate = 0;
                    velocityY = 0;
                    return;
                }
            }
            super.resolveVerticalCollision(carriers);
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // After a drop, types 0 to 3 land in sequence 3 and stop. The 300 hop wait
                    // starts on first contact and is not replaced while a 300 timer exists, so
                    // contact on every call does not delay the hop.
                    if (fallRate != 0) {
                        animator.sequenceIndex = 3;
                        animator.frameIndex = 0;
                        velocityX = 0;
                        if (waitTimer != null && waitTimer.interval == 300) {
                            break;
                        }
                        waitTimer = new Timer(300);
                    } else {
                        // While hanging, touching something below reverses the bob.
                        direction *= -1;
                        flipFrame();
                    }
                    break;
            }
        }
    }

    /**
     * After the WalkingEnemy handling, looks for the first wall slot whose sprite has solid false,
     * skipping slots with the 0x80 flag for types 0 to 3, and applies the type's response.
     * hitWallIndex is only read when a wall was found.
     */
    public final void stopAtWalls(SpriteSlot[] walls) {
        boolean hitWall = false;
        byte hitWallIndex = -1;
        if (health <= 0) {
            return;
        }
        super.stopAtWalls(walls);
        if (walls != null) {
            for (byte i = 0; i < walls.length; i++) {
                if ((walls[i].sprite.flags & 0x80) > 0
                        && (type == 0
                        || type == 2
                        || type == 1
                        || type == 3)) {
                    continue;
                }
                if (walls[i].sprite.solid == false) {
                    hitWall = true;
                    hitWallIndex = i;
                    break;
                }
            }
        }
        if (hitWall) {
            switch (type) {
                case 2:
                case 3:
                    // Pushes the enemy just clear of the wall on the side it came from: right of
                    // the origin puts x 1 pixel past the wall's right edge, otherwise the box's
                    // right edge ends 1 pixel left of it. Wall at 100, 16 wide, box 20 wide at
                    // offset 0: x 117 or 79.
                    if (position.x > walls[hitWallIndex].body.origin.x) {
                        position.x = walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width + 1;
                    } else {
                        position.x = walls[hitWallIndex].body.origin.x - bounds.offsetX - bounds.width - 1;
                    }
                    velocityX = 0;
                    break;
                case 4:
                case 16:
                    if (position.x > walls[hitWallIndex].body.origin.x) {
                        position.x = walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width + 1;
                    } else {
                        position.x = walls[hitWallIndex].body.origin.x - bounds.offsetX - bounds.width - 1;
                    }
                    // Patrollers reverse and flip at a wall.
                    direction *= -1;
                    flipFrame();
                    break;
                case 9:
                    // A wall while the player is close ahead only halts type 9; otherwise it turns
                    // around. The push-out follows in both cases.
                    if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)
                            && ((player.position.x > position.x && direction == 1)
                            || (player.position.x <= position.x && direction == -1))) {
                        velocityX = 0;
                    } else {
                        direction *= -1;
                        flipFrame();
                    }
                    if (position.x > walls[hitWallIndex].body.origin.x) {
                        position.x = walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width + 1;
                    } else {
                        position.x = walls[hitWallIndex].body.origin.x - bounds.offsetX - bounds.width - 1;
                    }
                    break;
                case 10:
                    // Types 10 and 15 choose the side by comparing x plus the sprite offset with
                    // the wall's middle and place the box with their own offsetX. They only turn
                    // while in a walk sequence.
                    if (position.x + sprite.offset.x > walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width / 2) {
                        position.x = walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width + 1 - bounds.offsetX;
                    } else if (position.x + sprite.offset.x <= walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width / 2) {
                        position.x = walls[hitWallIndex].body.origin.x - bounds.width - 1;
                    }
                    if (animator.sequenceIndex == 1) {
                        if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)
                                && ((player.position.x > position.x && direction == 1)
                                || (player.position.x <= position.x && direction == -1))) {
                            velocityX = 0;
                        } else {
                            direction *= -1;
                            flipFrame();
                        }
                    } else if (animator.sequenceIndex == 3) {
                        if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)
                                && ((player.position.x > position.x && direction == 1)
                                || (player.position.x <= position.x && direction == -1))) {
                            velocityX = 0;
                        } else {
                            direction *= -1;
                            flipFrame();
                        }
                    }
                    break;
                case 15:
                    if (position.x + sprite.offset.x > walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width / 2) {
                        position.x = walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width + 1 - bounds.offsetX;
                    } else if (position.x + sprite.offset.x < walls[hitWallIndex].body.origin.x + walls[hitWallIndex].body.width / 2) {
                        position.x = walls[hitWallIndex].body.origin.x - bounds.width - 1;
                    }
                    if (animator.sequenceIndex == 0) {
                        if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)
                                && ((player.position.x > position.x && direction == 1)
                                || (player.position.x <= position.x && direction == -1))) {
                            velocityX = 0;
                        } else {
                            direction *= -1;
                            flipFrame();
                        }
                    } else if (animator.sequenceIndex == 2) {
                        if (isPlayerNear((short) (Constants.screenWidth / 4), (short) 15, false)
                                && ((player.position.x > position.x && direction == 1)
                                || (player.position.x <= position.x && direction == -1))) {
                            velocityX = 0;
                        } else {
                            direction *= -1;
                            flipFrame();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Besides drawing, this starts the boss fights of types 8, 14, 20, 25 and 26 and hides the
     * bouncing types during their wait. Nothing is drawn at health -2 or below.
     */
    public final void drawSprite(Graphics g) {
        if (health <= -2) {
            return;
        }
        switch (type) {
            case 0:
            case 2:
                // The thread is a 1-pixel line inside a 3-pixel-wide clip, from the top of the
                // anchor row down to the sprite's offset point.
                if (fallRate == 0) {
                    if (health > 0) {
                        // the thread the enemy hangs from
                        g.setColor(0x939598);
                        g.setClip(position.x + sprite.offset.x - 1, waypoints[0][1] * Globals.tileSize.y, 3, position.y - waypoints[0][1] * Globals.tileSize.y + sprite.offset.y);
                        g.drawLine(position.x + sprite.offset.x, waypoints[0][1] * Globals.tileSize.y, position.x + sprite.offset.x, position.y + sprite.offset.y);
                    }
                }
                break;
            case 13:
            case 24:
                // 13 and 24 move to layer 0 on their first draw and then fall through to the check
                // shared with 12 and 19: nothing is drawn while the launch wait runs.
                if (layer > 0) {
                    GameLevel.world.setSpriteLayer(this, (byte) 0);
                }
            case 12:
            case 19:
                if (waitTimer != null) {
                    return;
                }
                break;
            case 14:
                if (direction == 0) {
                    // The fight opens when the player comes within three tiles horizontally and
                    // Globals.originY vertically: the view is held between home - 8 and home + 11
                    // columns, Midlet.flags becomes 9, input is cleared and the player stopped.
                    if (isPlayerNear((short) (Globals.tileSize.x * 3), Globals.originY, false)) {
                        direction = 1;
                        GameLevel.world.setMinBounds(Globals.tileSize.x * (this.waypoints[0][0] - 8), -1);
                        GameLevel.world.setMaxBounds(Globals.tileSize.x * (this.waypoints[0][0] + 11), -1);
                        Midlet.flags = 9;
                        GameLevel.keyUp = false;
                        GameLevel.keyDown = false;
                        GameLevel.keyRight = false;
                        GameLevel.keyLeft = false;
                        player.velocityX = 0;
                        player.velocityY = 0;
                        // On the first opening the world's one-entry sprite array grows to 11:
                        // this boss at index 0 and ten type 22 helpers homed on the row below the
                        // boss and eight columns left of it, sharing the sprite and Animation
                        // returned by loadSprites((byte) 12).
                        if (GameLevel.world.sprites.length == 1) {
                            WalkingEnemy[] actors = new WalkingEnemy[GameLevel.world.sprites.length + 10];
                            actors[0] = this;
                            Object[] sprites = GameScreen.level.loadSprites((byte) 12);
                            Widget sprite = (Widget) sprites[0];
                            Animation animation = (Animation) sprites[1];
                            for (byte k = 1; k < actors.length; k++) {
                                actors[k] = new Enemy(sprite, (byte) 22, layer, (short) (this.waypoints[0][0] - 8), (short) (this.waypoints[0][1] + 1), animation);
                            }
                            GameLevel.world.sprites = actors;
                        }
                    }
                    break;
                }
                // Nothing is drawn while the boss is sunk in state 5.
                if (direction == 5) {
                    return;
                }
                break;
            case 8:
            case 20:
                // Opens when the boss is less than 30 pixels from GameLevel.cameraX. The minimum
                // bound equals the left limit of the charges, x - 13 tiles - box width, and the
                // maximum is x plus the box width.
                if (direction == 0 && position.x - GameLevel.cameraX < 30) {
                    direction = 1;
                    GameLevel.world.setMinBounds(position.x - Globals.tileSize.x * 13 - bounds.width, -1);
                    GameLevel.world.setMaxBounds(position.x + bounds.width, -1);
                    Midlet.flags = 9;
                    GameLevel.keyUp = false;
                    GameLevel.keyDown = false;
                    GameLevel.keyRight = false;
                    GameLevel.keyLeft = false;
                    player.velocityX = 0;
                    player.velocityY = 0;
                }
                break;
            case 18:
            case 23:
                if (layer > 0) {
                    GameLevel.world.setSpriteLayer(this, (byte) 0);
                }
                break;
            case 25:
                // Opens when the boss is less than 40 pixels from GameLevel.cameraX; the view
                // spans from 16 tiles left to 3 tiles right of it.
                if (direction == -1 && position.x - GameLevel.cameraX < 40) {
                    direction = 0;
                    GameLevel.world.setMinBounds(position.x - Globals.tileSize.x * 16, -1);
                    GameLevel.world.setMaxBounds(position.x + Globals.tileSize.x * 3, -1);
                    Midlet.flags = 9;
                    GameLevel.keyUp = false;
                    GameLevel.keyDown = false;
                    GameLevel.keyRight = false;
                    GameLevel.keyLeft = false;
                    player.velocityX = 0;
                    player.velocityY = 0;
                }
                break;
            case 26:
                if (direction == -1) {
                    // Opens within four tiles horizontally; the view runs from home - 9 to home +
                    // 11 columns.
                    if (isPlayerNear((short) (Globals.tileSize.x * 4), Globals.originY, false)) {
                        direction = 0;
                        GameLevel.world.setMinBounds(Globals.tileSize.x * (this.waypoints[0][0] - 9), -1);
                        GameLevel.world.setMaxBounds(Globals.tileSize.x * (this.waypoints[0][0] + 11), -1);
                        Midlet.flags = 9;
                        GameLevel.keyUp = false;
                        GameLevel.keyDown = false;
                        GameLevel.keyRight = false;
                        GameLevel.keyLeft = false;
                        player.velocityX = 0;
                        player.velocityY = 0;
                    }
                }
                break;
            default:
                break;
        }
        // A defeated enemy is still drawn until GameLevel.popupFrame reaches 1.
        if (health <= 0) {
            if (GameLevel.popupFrame >= 1) {
                visible = false;
            }
        }
        if (visible) {
            // Clips to the current frame, looked up as animator.frames[sequence][frame] in the
            // ImageStrip's frames, then draws it with anchor 0, which MIDP Graphics treats as top
            // left. setClip replaces any earlier clip, such as the one used for the thread.
            g.setClip(position.x, position.y, ((ImageStrip) sprite).frames[animator.frames[animator.sequenceIndex][animator.frameIndex]].getWidth(), ((ImageStrip) sprite).frames[animator.frames[animator.sequenceIndex][animator.frameIndex]].getHeight());
            g.drawImage(((ImageStrip) sprite).frames[animator.frames[animator.sequenceIndex][animator.frameIndex]], position.x, position.y, 0);
        }
    }
}
