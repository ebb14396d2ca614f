/*
 * Runs one platform level. The constructor loads the player's sprites and a level resource. update
 * handles input, enemies, projectiles, collisions and the camera each frame. paint draws the map,
 * effects and two sliding HUD panels. Most state is static and shared with GameScreen, Midlet and
 * Enemy, and Midlet.flags selects the mode: update runs only in modes 0, 9 and 20, mode 1 is a
 * pause, and with GameScreen.phase 0, modes 4 and 5 show the summary and death screens. The key
 * handlers only set direction flags that update passes to the player, while pause and resume stop
 * and restart the running timers together.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import oliver.Midlet;

public final class GameLevel {
  /**
   * hitEffectX and hitEffectY are taken from the player's position by handleCollision after a
   * stomp the enemy survives, and paint draws image frame 7 there until hitEffectTimer expires.
   */
  public static int introScroll = -1, hitEffectX = -1, hitEffectY = -1;
  /**
   * popupTimer paces the popup that paint draws over popupTarget after a stomp kills an enemy;
   * paint clears both once the last frame has shown.
   */
  public static Timer hitEffectTimer, popupTimer;
  /**
   * Added to 3 to pick the popup image frame; paint raises it from 0 to 3.
   */
  public static byte popupFrame = 0;
  public static Enemy popupTarget;
  /**
   * Nothing in this class starts pickupEffectTimer; while it is non-null, paint draws frame 8 at
   * pickupEffectX and pickupEffectY and clears it on expiry.
   */
  public static Timer pickupEffectTimer;
  public static int pickupEffectX = -1, pickupEffectY = -1;
  /**
   * Counts death-sequence paint calls; paintDeath picks the animation at 0 and hands over to mode
   * 8 when the count reaches 17.
   */
  public static byte deathStep = 0;
  /**
   * Set by onKeyPressed, cleared by onKeyReleased and read by update; keyFire is only ever cleared
   * in this class, never set.
   */
  public static boolean keyUp = false, keyDown = false, keyLeft = false, keyRight = false, keyFire = false;
  public static GameMap world;
  /**
   * When it is above 0, a FIRE press switches to that level through changeLevel.
   */
  public static byte pendingLevel = -1;
  public byte levelNumber = -1;
  /**
   * Slide offsets in pixels: 0 means fully shown and negative means pushed off screen. The left
   * panel slides horizontally and the right one vertically.
   */
  public byte leftPanelOffset = 0, rightPanelOffset = 0;
  /**
   * Panel state machine run by updatePanels: 0 hidden, 1 sliding in, 2 sliding out, 3 shown and
   * waiting on its timer. Only states above 0 are painted.
   */
  public static byte leftPanelState = 0, middlePanelState = 0, rightPanelState = 0;
  public Timer leftTimer = null, middleTimer = null, rightTimer = null;
  /**
   * Copy of the player's health shown by the right panel as image frame 13 - savedLives + 1; 5
   * gives frame 9, 0 gives frame 14.
   */
  public static byte savedLives = 0;
  /**
   * Parallel to enemyAnimations: slot k holds one loaded sprite set shared by every enemy of the
   * same type.
   */
  public Widget enemySprites[];
  public Animation enemyAnimations[];
  /**
   * savedX and savedY are the start point in pixels, which restart returns the player to; goalX
   * and goalY stay in tile units for the goal test in update.
   */
  public short savedX = 0, savedY = 0, goalX = 0, goalY = 0;
  /**
   * activeObjects, objectRows and objectTiles are parallel arrays, and objectCount counts the
   * non-null entries; cullActors returns each finished object's row and tile to the map.
   */
  public static MovingSprite activeObjects[] = new MovingSprite[0];
  public static short objectRows[] = new short[0];
  public static byte objectTiles[] = new byte[0];
  public static byte objectCount = 0;
  /**
   * On levels 10 to 12, pushing is true for pushDelay ms and false for restDelay ms, alternating
   * under pushTimer.
   */
  public static boolean pushing = false;
  public static Timer pushTimer;
  public static int restDelay = 5000, pushDelay = 3000;
  /**
   * Pixels per frame that the forced scroll adds to both the player's x and cameraX.
   */
  public static byte scrollSpeed = 1;
  /**
   * cameraX is the camera's horizontal target; cameraMargin is how far it may lead the player's
   * centre, e.g. centerX 120 gives 60.
   */
  public static short cameraX = 0, cameraMargin = 0;
  /**
   * paintBanner uses an interval of 500 as the visible phase and 501 as the hidden phase.
   */
  public static Timer bannerTimer = null;
  
  public GameLevel(byte level) {
    GameScreen.levelComplete = false;
    // Sprite set 27 from resource /a is used for the player; loadSprites returns the image strip
    // at index 0 and the animation at index 1.
    Object loaded[] = loadSprites((byte)27);
    Widget widget = (Widget) loaded[0];
    Animation anim = (Animation) loaded[1];
    cameraMargin = (short)(Constants.centerX / 2);
    // world must exist before resetLevel, because resetLevel and loadLevel write straight into
    // world.player.
    world = new GameMap(level, new Player(widget, 0, 0, (byte)0, anim), null);
    cameraX = (short)(world.player.position.x + (world.player.bounds.width / 2));
    // levelNumber still holds -1 here, so changeLevel calls world.load for any level 0 or above
    // before the level file is read.
    resetLevel(level);
    world.player.layer = 1;
    Enemy.player = (Player)world.player;
    levelNumber = level;
  }

  public final void pause() {
    // A panel already in state 3 stays as it is; any other panel is set to slide in, so the HUD is
    // on screen while the game is paused.
    if (leftPanelState != 3) {
      leftPanelState = 1;
    }
    if (rightPanelState != 3) {
      rightPanelState = 1;
    }
    pauseAll();
    GameScreen.paused = true;
    // Mode 1 stops update from running and makes onKeyPressed ignore every key except -6.
    Midlet.flags = 1;
  }

  public final void resume() {
    // All three panels slide out and drop their timers; resumeAll then restarts the game timers
    // that pauseAll stopped.
    leftPanelState = 2;
    leftTimer = null;
    middlePanelState = 2;
    middleTimer = null;
    rightPanelState = 2;
    rightTimer = null;
    resumeAll();
    GameScreen.paused = false;
    Midlet.flags = 0;
  }

  /**
   * Full reset for a fresh start: 5 lives, zero score, and an empty actor pool. Clearing
   * enemySprites, hotspots and sprites before changeLevel makes loadLevel rebuild them from the
   * level file.
   */
  private void resetLevel(byte level) {
    world.player.health = 5;
    savedLives = 5;
    ((Player)world.player).coinCount = 0;
    ((Player)world.player).coinLabel = "x0";
    ((Player)world.player).lives = 0;
    cameraX = (short)(world.player.position.x + (world.player.bounds.width / 2));
    activeObjects = new MovingSprite[0];
    objectRows = new short[0];
    objectTiles = new byte[0];
    objectCount = 0;
    enemySprites = null;
    world.hotspots = null;
    world.sprites = null;
    changeLevel(level);
  }
  
  private void changeLevel(byte level) {
    // The map is reloaded only when the level changes, but loadLevel always rereads the player
    // start, the enemies and the goal.
    if (levelNumber != level) {
      world.load(level);
    }
    levelNumber = level;
    loadLevel(level);
    world.clearMarks();
  }

  /**
   * Reads level resource "/l<level>". After 2 skipped bytes the layout is: start x and y as 16-bit
   * big-endian tile coordinates, the player's sequence byte, the layer byte, an enemy count, then
   * per enemy a type byte, a layer byte and 16-bit x and y, and last the goal x and y. Any read
   * error is printed and leaves the level partly loaded.
   */
  private void loadLevel(byte level) {
    GameScreen.levelComplete = false;
    pushTimer = null;
    pushing = false;
    // Levels 3, 6, 9 and 12 get -1 margins; for example level 4 gives 4 % 3 = 1, so it takes the
    // screen size.
    if (level % 3 != 0) {
      GameMap.marginX = Constants.screenWidth;
      GameMap.marginY = Constants.screenHeight;
    } else {
      GameMap.marginX = -1;
      GameMap.marginY = -1;
    }
    InputStream file = getClass().getResourceAsStream("/l" + level);
    try {
      file.skip(2);
      // Held keys are dropped so input from the previous level or attempt does not carry over.
      keyUp = false;
      keyDown = false;
      keyLeft = false;
      keyRight = false;
      keyFire = false;
      world.player.timerExpired = false;
      // Big-endian 16-bit read: bytes 0x00 and 0x0C give 12.
      short tileX = (short)((file.read() << 8) | file.read());
      short tileY = (short)((file.read() << 8) | file.read());
      savedX = (short)(tileX * Globals.tileSize.x);
      // With 16-pixel tiles, tileY 10 and a 32-pixel-tall sprite, position.y = 160 - 16 = 144, so
      // the sprite's bottom rests on the bottom of row 10; savedY = 9 * 16 = 144 matches for a
      // two-tile sprite.
      savedY = (short)((tileY-1) * Globals.tileSize.y);
      world.player.position.x = tileX * Globals.tileSize.x;
      world.player.position.y = (tileY * Globals.tileSize.y) - (world.player.sprite.size.y - Globals.tileSize.y);
      ((Player)world.player).animator.sequenceIndex = (byte)file.read();
      // Level 7 always starts with sequence 1 whatever the file says, as restart also does.
      if (level == 7) {
        ((Player)world.player).animator.sequenceIndex = 1;
      }
      ((Player)world.player).animator.frameIndex = 0;
      world.player.layer = (byte)file.read();
      Enemy.player = (Player)world.player;
      // With a count of 0, world.sprites and enemySprites keep their earlier values, which
      // resetLevel sets to null on a fresh start.
      byte count = (byte)file.read();
      if (count > 0) {
        // loadedTypes[k] records which enemy type the sprite set in slot k belongs to.
        byte loadedTypes[] = new byte[(count)];
        byte k = 0;
        enemySprites = new Widget[(count)];
        enemyAnimations = new Animation[(count)];
        world.sprites = new WalkingEnemy[count];
        for(byte i = 0; i < (world.sprites.length); i++) {
          byte spriteIndex = -1;
          byte type = (byte)file.read();
          // reuse the sprite set already loaded for this enemy type
          for(k = 0; k < loadedTypes.length; k++) {
            if (enemySprites[k] == null) {
              Object[] loaded;
              // Type 2 enemies use sprite set 0 rather than a set of their own.
              if (type == 2) {
                loaded = loadSprites((byte)0);
              } else {
                loaded = loadSprites(type);
              }
              enemySprites[k] = (Widget) loaded[0];
              enemyAnimations[k] = (Animation) loaded[1];
              loadedTypes[k] = type;
            }
            if (loadedTypes[k] == type) {
              spriteIndex = k;
              break;
            }
          }
          loadedTypes[i] = type;
          byte layer = (byte)file.read();
          tileX = (short)((file.read() << 8) | file.read());
          tileY = (short)((file.read() << 8) | file.read());
          // Enemies receive raw tile coordinates, unlike the player, whose position was converted
          // to pixels above.
          world.sprites[i] = new Enemy(enemySprites[spriteIndex], type, layer, tileX, tileY, enemyAnimations[spriteIndex]);
        }
      }
      // Read after the enemy records, so the enemy count must match the file for the goal to be
      // read correctly.
      goalX = (short)((file.read() << 8) | file.read());
      goalY = (short)((file.read() << 8) | file.read());
      ((Player)world.player).effectTimer = null;
      // Centres the camera target on the player's new position so the view does not slide over
      // from the old level.
      cameraX = (short)(world.player.position.x + (world.player.bounds.width / 2));
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        file.close();
      } catch (Exception e) {
      }
    }
  }
  
  public final Object[] loadSprites(byte type) {
    InputStream file = null;
    try {
      int consumed = 0;
      file = getClass().getResourceAsStream("/a");
      // index: entry count, then per entry an id byte and a 24-bit data offset
      int mobCount = file.read();
      int offset = -1;
      // consumed counts every byte read so far, so the skip below can turn an absolute offset into
      // a relative jump.
      consumed++;
      for(int k = 0; k < mobCount; k++) {
        int id = file.read();
        // A 24-bit big-endian offset: bytes 0x00, 0x01 and 0x2C give 300.
        offset = (file.read() << 16) | (file.read() << 8) | file.read();
        consumed += 4;
        if (id == type) {
          break;
        }
      }
      if (offset < 0) {
        return null;
      }
      // If the wanted set is the second entry, consumed is 1 + 4 + 4 = 9, so an offset of 300
      // skips 291 more bytes.
      file.skip(offset - consumed);
      // The data block starts with a frame count byte; each frame then takes three bytes.
      int frameIds[] = new int[file.read()];
      byte transforms[] = new byte[(frameIds.length)];
      for(int k = 0; k < frameIds.length; k++) {
        // Each frame entry is a 16-bit big-endian target followed by one transform byte.
        frameIds[k] = (file.read() << 8) | file.read();
        transforms[k] = (byte)file.read();
      }
      ImageStrip strip = new ImageStrip(new FrameLoader("/i"), frameIds, new byte[frameIds.length], transforms);
      // Sequence table: a count byte, then for each sequence a length byte followed by that many
      // bytes.
      byte[][] sequences = new byte[file.read()][];
      for(int k = 0; k < sequences.length; k++) {
        byte q[] = new byte[file.read()];
        file.read(q);
        sequences[k] = q;
      }
      Animation animation = new Animation(sequences, 100);
      file.close();
      // Callers cast element 0 to Widget and element 1 to Animation; any exception makes the
      // method return null instead.
      return new Object[]{strip, animation};
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        file.close();
      } catch (Exception e) {
      }
    }
    return null;
  }
  
  public final void pauseAll() {
    // Every timer that pauseAll pauses is resumed in the same order by resumeAll.
    if (pushTimer != null) {
      pushTimer.pause();
    }
    if (world.decorations != null) {
      for(byte i = 0; i < world.decorations.length; i++) {
        if (world.decorations[i].pause != null) {
          world.decorations[i].pause.pause();
        }
      }
    }
    if (world.player.timer != null) {
      world.player.timer.pause();
    }
    if (((Player)world.player).effectTimer != null) {
      ((Player)world.player).effectTimer.pause();
      // Forcing visible keeps the player drawn during the pause, whatever state the paused effect
      // left it in.
      world.player.visible = true;
    }
    if (leftTimer != null) {
      leftTimer.pause();
    }
    if (middleTimer != null) {
      middleTimer.pause();
    }
    if (rightTimer != null) {
      rightTimer.pause();
    }
    if (world.sprites != null) {
      for(int i = 0; i < world.sprites.length; i++) {
        if (world.sprites[i] != null) {
          if (world.sprites[i].timer != null) {
            world.sprites[i].timer.pause();
          }
          // Each sprite is cast to Enemy, which loadLevel guarantees by filling world.sprites only
          // with Enemy objects.
          if (((Enemy)world.sprites[i]).waitTimer != null) {
            ((Enemy)world.sprites[i]).waitTimer.pause();
          }
          if ((((Enemy)world.sprites[i]).animator != null) && (((Enemy)world.sprites[i]).animator.timer != null)){
            ((Enemy)world.sprites[i]).animator.timer.pause();
          }
        }
      }
    }
  }
  
  private void resumeAll() {
    if (pushTimer != null) {
      pushTimer.resume();
    }
    if (world.decorations != null) {
      for(byte i = 0; i < world.decorations.length; i++) {
        if (world.decorations[i].pause != null) {
          world.decorations[i].pause.resume();
        }
      }
    }
    if (world.player.timer != null) {
      world.player.timer.resume();
    }
    if (((Player)world.player).effectTimer != null) {
      ((Player)world.player).effectTimer.resume();
    }
    if (leftTimer != null) {
      leftTimer.resume();
    }
    if (middleTimer != null) {
      middleTimer.resume();
    }
    if (rightTimer != null) {
      rightTimer.resume();
    }
    if (world.sprites != null) {
      for(int i = 0; i < world.sprites.length; i++) {
        if (world.sprites[i] != null) {
          if (world.sprites[i].timer != null) {
            world.sprites[i].timer.resume();
          }
          if (((Enemy)world.sprites[i]).waitTimer != null) {
            ((Enemy)world.sprites[i]).waitTimer.resume();
          }
          if ((((Enemy)world.sprites[i]).animator != null) && (((Enemy)world.sprites[i]).animator.timer != null)) {
            ((Enemy)world.sprites[i]).animator.timer.resume();
          }
        }
      }
    }
  }
  
  public final void onKeyPressed(int keyCode) {
    // Key code -6 works in mode 0 or 1: it pauses, sets returnToMenu and shows screen 1 in mode 1.
    if (keyCode == -6) {
      if ((Midlet.flags == 0) || (Midlet.flags == 1)) {
      pause();
      GameScreen.returnToMenu = true;
      Midlet.screen.reset();
      Midlet.flags = 1;
      Midlet.screen.show((byte) 1);
      }
    } else {
      // While paused, every other key is ignored.
      if(Midlet.flags == 1) {
        return;
      }
      // Any other key press clears the player's timer and its expired flag.
      world.player.timerExpired = false;
      world.player.timer = null;
      
      // Number keys 1 and 3 raise up together with left or right; onKeyReleased clears the same
      // pairs.
      if (keyCode == Canvas.KEY_NUM1) {
        keyUp = true;
        keyLeft = true;
      }
      if (keyCode == Canvas.KEY_NUM3) {
        keyUp = true;
        keyRight = true;
      }
      int gameKeyCode = GameScreen.canvas.getGameAction(keyCode);
      if (gameKeyCode == Canvas.UP) {
        keyUp = true;
      }
      if(gameKeyCode == Canvas.DOWN) {
        keyDown = true;
      }
      if(gameKeyCode == Canvas.LEFT) {
        keyLeft = true;
      }
      if(gameKeyCode == Canvas.RIGHT) {
        keyRight = true;
      }
      // FIRE acts only when a pending level is set, and it does not set keyFire.
      if(gameKeyCode == Canvas.FIRE) {
        if (pendingLevel > 0) {
          changeLevel(pendingLevel);
          return;
        }
      }
    }
  }

  public static void onKeyReleased(int keyCode) {
    // Key -7 releases nothing.
    if(keyCode == -7) {
      return;
    }
    // These return before getGameAction, so releasing 1 or 3 never reaches the switch below.
    if (keyCode == Canvas.KEY_NUM1) {
      keyLeft = false;
      keyUp = false;
      return;
    }
    if (keyCode == Canvas.KEY_NUM3) {
      keyRight = false;
      keyUp = false;
      return;
    }
    switch (GameScreen.canvas.getGameAction(keyCode))
    {
      case Canvas.LEFT:
        keyLeft = false;
        break;
      case Canvas.RIGHT:
        keyRight = false;
        break;
      case Canvas.DOWN:
        keyDown = false;
        break;
      case Canvas.UP:
        keyUp = false;
        // This static handler can run before a level exists, hence the null checks before
        // jumpStartY is reset to -1.
        if ((world != null) && (world.player != null)) {
          ((Player)world.player).jumpStartY = -1;
        }
        break;
      case Canvas.FIRE:
        keyFire = false;
        break;
    }
  }
  
  /**
   * Projectiles whose finished flag is set are removed from the table; the rest advance one step.
   */
  private static void updateProjectiles() {
    for(byte i = 0; i < Enemy.projectiles.length; i++) {
      if (Enemy.projectiles[i] != null) {
        if (Enemy.projectiles[i].finished) {
          // A finished projectile is dropped from the table the frame after it sets its flag, so
          // it is not moved again.
          Enemy.projectiles[i] = null;
        } else {
          Enemy.projectiles[i].move();
        }
      }
    }
  }
  
  private static void cullActors() {
    if (activeObjects == null) {
      return ;
    }
    if (activeObjects.length > 0) {
      // Once objectCount reaches 0, the three parallel arrays are replaced with empty ones in a
      // single step.
      if (objectCount <= 0) {
        activeObjects = new MovingSprite[0];
        objectRows = new short[0];
        objectTiles = new byte[0];
        return;
      }
      for(byte i = 0; i < activeObjects.length; i++) {
        if (activeObjects[i] != null) {
          if (activeObjects[i].active) {
            // The limit is the map height in pixels: rows, taken from cells[0].length, times the
            // tile height. An object that falls past it is made inactive.
            if (activeObjects[i].position.y > (world.world.cells[0].length * world.world.tileset.header.size.y )) {
              activeObjects[i].active = false;
            } else {
              // velocityX works here as a countdown before the fall: with 3 the object waits three
              // frames, then gains 1 of downward speed per frame.
              if (activeObjects[i].velocityX > 0) {
                activeObjects[i].velocityX--;
              } else {
                activeObjects[i].velocityY++;
                activeObjects[i].move();
              }
            }
          } else if ((activeObjects[i].bounds.origin.x - Constants.screenWidth > world.player.position.x) || (activeObjects[i].bounds.origin.x + Constants.screenWidth < world.player.position.x)) {
            // out of view: hand the object back to the map
            world.addValue((short)((activeObjects[i].bounds.origin.x + activeObjects[i].bounds.offsetX + (activeObjects[i].bounds.width / 2)) / world.layers[1].tileSize.x), objectRows[i], objectTiles[i], (byte)1);
            activeObjects[i] = null;
            objectCount--;
          }
        }
      }
    }
  }
  
  public final void saveProgress() {
    RmsStore store = new RmsStore("levels");
    // Record 1 holds the unlocked level, record 12 the total score, and records 2 to 9 the best
    // score of each level that is not a multiple of 3.
    store.setByte(1, GameScreen.unlockedLevel);
    if (levelNumber % 3 != 0) {
      // Level 4 gives 4 - 1 = 3, so record 4 and score row 2; level 11 gives 11 - 3 = 8, so record
      // 9 and row 7.
      store.setByte((1 + (levelNumber - (levelNumber / 3))), GameScreen.levelScores[levelNumber - (levelNumber / 3) - 1][0]);
    }
    store.setByte(12, GameScreen.totalScore);
    store.close();
  }
  
  public final void update() {
    if ((Midlet.flags == 0) || (Midlet.flags == 9) || (Midlet.flags == 20)) {
      // The goal is reached when the player's tile column is goalX - 1 and the tile under the
      // player's feet is row goalY + 1; for example goalX 20 needs column 19.
      if ((world.player.position.x / Globals.tileSize.x) == (goalX-1) && ((world.player.position.y + world.player.bounds.offsetY + world.player.bounds.height) / Globals.tileSize.y) == (goalY+1)) {
        // Only the first clear of the newest unlocked stage unlocks the next stage; replaying an
        // older stage skips this block.
        if (GameScreen.stageIndex == GameScreen.unlockedLevel) {
          if (GameScreen.stageIndex == 12) {
            GameScreen.endingFlag = 1;
          }
          GameScreen.unlockedLevel++;
          GameScreen.nextStage = (byte)(GameScreen.stageIndex + 1);
          // Each step is a sixth of the distance between the two stage positions, at least 1: x
          // positions 30 and 90 give 60 / 6 = 10, and y positions 50 and 44 give 1, flipped to -1
          // because 50 > 44.
          GameScreen.stepX = (byte)Math.max(Math.abs(GameScreen.stagePositions[GameScreen.stageIndex - 1][0] - GameScreen.stagePositions[GameScreen.nextStage - 1][0]) / 6, 1);
          GameScreen.stepY = (byte)Math.max(Math.abs(GameScreen.stagePositions[GameScreen.stageIndex - 1][1] - GameScreen.stagePositions[GameScreen.nextStage - 1][1]) / 6, 1);
          if (GameScreen.stagePositions[GameScreen.stageIndex - 1][0] > GameScreen.stagePositions[GameScreen.nextStage - 1][0]) {
            GameScreen.stepX *= -1;
          }
          if (GameScreen.stagePositions[GameScreen.stageIndex - 1][1] > GameScreen.stagePositions[GameScreen.nextStage - 1][1]) {
            GameScreen.stepY *= -1;
          }
        GameScreen.stageIndex = -1;
        }
        // The best score is kept per level row; levels that are multiples of 3 have none. It is
        // stored as a byte, so scores above 127 wrap around.
        if (levelNumber % 3 != 0 && ((Player)world.player).coinCount > GameScreen.levelScores[levelNumber - (levelNumber / 3) - 1][0]) {
          GameScreen.levelScores[levelNumber - (levelNumber / 3) - 1][0] = (byte)((Player)world.player).coinCount;
        }
        saveProgress();
        GameScreen.returnToMenu = false;
        Device.sound.stop();
        Device.sound.play((byte)5, (byte)1);
        GameScreen.levelComplete = true;
        bannerTimer = null;
        // Mode 4 makes paint show the summary; the rest of this frame still runs below.
        Midlet.flags = 4;
      }
      ((Player)world.player).applyInput(keyUp, keyDown, keyLeft, keyRight);
      keyFire = false;
      // Must run before updateProjectiles. Enemies marked -1 on the previous frame become -2 now.
      clearPending();
      updateProjectiles();
      handleCollision(world.findCollidingSprite());
      checkProjectileHits();
      world.update();
      cullActors();
      // Level 5 passes Globals.tileSize.y - 4 as the fourth clamp argument, where other levels
      // pass 0.
      if (levelNumber == 5) {
        world.clampPlayer((byte)0, (short)0, (byte)2, (short)(Globals.tileSize.y - 4), (byte)1, (short)0, (byte)1, (short)0);
      } else {
        if ((levelNumber >= 10) && (levelNumber <= 12 )) {
          // The forced scroll is held in mode 9; the first cycle pushes for pushDelay ms, then
          // rests for restDelay ms.
          if(Midlet.flags != 9) {
            // alternate between pushing the player and pausing
            if(pushTimer != null) {
              if (pushTimer.isExpired()) {
                if(pushing) {
                  pushing = false;
                  pushTimer = new Timer(restDelay);
                } else {
                  pushing = true;
                  pushTimer = new Timer(pushDelay);
                }
              }
            } else {
              pushTimer = new Timer(pushDelay);
              pushing = true;
            }
            // While the player is in state 2 or 3, neither the player nor the camera is pushed.
            if (pushing && (world.player.state != 2) && (world.player.state != 3)) {
              world.player.position.x += scrollSpeed;
              cameraX += scrollSpeed;
            }
          }
        }
          
        world.clampPlayer((byte)0, (short)0, (byte)2, (short)0, (byte)1, (short)0, (byte)1, (short)0);
      }
      MovingSprite player = world.player;
      if(player.velocityX > 0) {
        // While the camera trails the lead point, it moves 2 pixels faster than the player to
        // catch up: at velocity 3 it moves 5 per frame until it is cameraMargin ahead of the
        // player's centre.
        if (cameraX < (player.position.x + (player.bounds.width / 2)) + cameraMargin) {
          cameraX += player.velocityX + 2;
        } else {
          cameraX += player.velocityX;
        }
      } else if (player.velocityX < 0) {
        if (cameraX > (player.position.x + (player.bounds.width / 2)) - cameraMargin) {
          cameraX += player.velocityX - 2;
        } else {
          cameraX += player.velocityX;
        }
      }
      // The camera follows the player's y directly, with no lead.
      world.setCamera(cameraX, world.player.position.y);
    }
  }
  /**
   * Ignores a null walker, and any walker that is inactive, dead, or has health 0 or below.
   */
  private static void handleCollision(WalkingEnemy walker) {
    if (walker == null) {
      return;
    }
    // An enemy whose health is -1 or -2 after its popup therefore no longer collides.
    if ((walker.health <= 0) || (!walker.active) || (!walker.alive)) {
      return;
    }
    Player player = (Player)world.player;
    // falling onto the enemy from above stomps it
    if ((player.velocityY > 0) && (player.position.y + player.bounds.offsetY + (player.bounds.height * 3/4) < walker.position.y + walker.bounds.offsetY + (walker.bounds.height * 1/5)) && (!((Enemy)walker).invulnerable)) {
      ((Enemy)walker).takeHit();
      if (walker.health > 0) {
        hitEffectTimer = new Timer(200);
        // Centres image frame 7 on the player's feet.
        hitEffectX = player.position.x + (player.sprite.size.x / 2) - (GameScreen.assets.imageStrip.frames[7].getWidth() / 2);
        hitEffectY = player.position.y + player.sprite.size.y - (GameScreen.assets.imageStrip.frames[7].getHeight() / 2);
      } else {
        popupTarget = (Enemy)walker;
        popupTimer = new Timer(75);
        popupFrame = 0;
      }
      // The player is put on the enemy's top edge so the same contact is not found again on the
      // next frame.
      player.position.y = walker.position.y + walker.bounds.offsetY - (player.bounds.offsetY + player.bounds.height);
      // Holding up without down gives a stronger rebound of -10 instead of -7.
      if (keyUp && !keyDown) {
        player.velocityY = -10;
      } else {
        player.velocityY = -7;
      }
    } else {
      player.bounceOff(walker);
    }
  }
  /**
   * A health of -1, set when a popup ends, is turned into -2 on the next update.
   */
  private static void clearPending() {
    if (world.sprites != null) {
      for(byte i = 0; i < world.sprites.length; i++) {
        // Every entry is read without a null check, which holds because loadLevel fills the whole
        // array.
        if (world.sprites[i].health == -1) {
          world.sprites[i].health = -2;
        }
      }
    }
  }
  public final void restart() {
    GameScreen.levelComplete = false;
    pushTimer = null;
    pushing = false;
    if (world != null) {
      world.setMinBounds(0, 0);
      // Bounds are reset to the full map in pixels, undoing any narrowing done by the intro
      // scroll.
      world.setMaxBounds(Globals.tileSize.x * world.world.cells.length, Globals.tileSize.y * world.world.cells[0].length);
      world.clearMarks();
      if (world.hotspots != null) {
        for(byte i = 0; i < world.hotspots.length; i++) {
          // Hotspots turned off during the last attempt are turned back on.
          if (!world.hotspots[i].active) {
            world.hotspots[i].active = true;
            world.hotspots[i].shown = true;
          }
        }
      }
      world.clearMarks();
    }
    
    // Restarting uses the saved start point and does not reread the level file.
    world.player.position.x = savedX;
    world.player.position.y = savedY;
    cameraX = (short)(world.player.position.x + (world.player.bounds.width / 2));
    ((Player)world.player).coinCount = 0;
    ((Player)world.player).coinLabel = "x0";
    world.player.health = 5;
    savedLives = 5;
    ((Player)world.player).effectTimer = null;
    ((Player)world.player).animator.frameIndex = 0;
    ((Player)world.player).animator.sequenceIndex = 0;
    world.player.timerExpired = false;
    world.player.timer = null;
    world.player.visible = true;
    world.player.active = true;
    world.player.collides = true;
    world.player.shown = true;
    if (levelNumber == 7) {
      ((Player)world.player).animator.sequenceIndex = 1;
      ((Player)world.player).animator.frameIndex = 0;
    } else {
      ((Player)world.player).animator.sequenceIndex = 0;
      ((Player)world.player).animator.frameIndex = 0;
    }
    world.player.state = 0;
    ((Player)world.player).jumpStartY = -1;
    world.player.topContact = false;
    world.player.sideContact = false;
    world.player.visible = true;
    world.player.velocityX = 0;
    world.player.velocityY = 0;
    // The panels are shown at once with 300 ms timers, so they refresh, hold 2000 ms, then slide
    // out.
    leftPanelState = 3;
    middlePanelState = 3;
    rightPanelState = 3;
    leftPanelOffset = 0;
    leftTimer = new Timer(300);
    rightPanelOffset = 0;
    rightTimer = new Timer(300);
    bannerTimer = null;

    // world.sprites stays null when the level file lists no enemies.
    for(byte i = 0; world.sprites != null && i < world.sprites.length; i++) {
      ((Enemy)world.sprites[i]).reset();
    }
    GameScreen.levelReady = true;
    if (levelNumber == 5) {
      // Level 5's intro starts at the map's bottom edge in pixels, and paint scrolls it up.
      introScroll = world.world.cells[0].length * Globals.tileSize.y;
    }
  }
  
  private void paintLeftPanel(Graphics g) {
    if (leftPanelState > 0) {
      if (leftPanelState == 3) {
        if (leftPanelOffset != 0) {
          leftPanelOffset = 0;
        }
      }
      // Positions written as -getTranslateX() + x keep the panel fixed on screen, whatever
      // translation the map drawing left on g.
      g.setClip(-g.getTranslateX() + leftPanelOffset, -g.getTranslateY(), GameScreen.assets.imageStrip.frames[1].getWidth(), GameScreen.assets.imageStrip.frames[1].getHeight());
      g.drawImage(GameScreen.assets.imageStrip.frames[1], -g.getTranslateX() + leftPanelOffset, -g.getTranslateY(), 0);
      // The coin label is drawn just right of the panel image, using the width of the first stage
      // header.
      GameHost.renderer.drawMultiline(g, ((Player)world.player).coinLabel, -g.getTranslateX() + world.stages[0].header.size.x + leftPanelOffset, -g.getTranslateY() + world.stages[0].header.offset.y, (byte)4);
    }
  }
  
  private void paintRightPanel(Graphics g) {
    if (rightPanelState > 0) {
      if (rightPanelState == 3) {
        if (rightPanelOffset != 0) {
          rightPanelOffset = 0;
        }
      }
      // The right panel is centred horizontally and slides vertically by rightPanelOffset.
      g.setClip(-g.getTranslateX() + ((Constants.screenWidth / 2) - (GameScreen.assets.imageStrip.frames[9].getWidth() / 2)), -g.getTranslateY() + rightPanelOffset, GameScreen.assets.imageStrip.frames[9].getWidth(), GameScreen.assets.imageStrip.frames[9].getHeight());
      g.drawImage(GameScreen.assets.imageStrip.frames[(13 - savedLives + 1)], -g.getTranslateX() + ((Constants.screenWidth / 2) - (GameScreen.assets.imageStrip.frames[9].getWidth() / 2)), -g.getTranslateY() + rightPanelOffset, 0);
    }
  }
  
  private void updatePanels() {
    switch(leftPanelState) {
      case 0:
        break;
      case 1:
        // With a timer present, the panel skips the slide, appears at once and refreshes; without
        // one, it slides in 4 pixels per frame and then starts a 300 ms timer.
        if (leftTimer != null) {
          leftTimer.restart(2000);
          leftPanelState = 3;
          ((Player)world.player).updateLabel();
        } else {
          if(leftPanelOffset < 0) {
            leftPanelOffset += 4;
          } else {
            leftPanelOffset = 0;
            leftPanelState = 3;
            leftTimer = new Timer(300);
          }
        }
        break;
      case 2:
        // The left panel hides at minus the header width plus 1.5 glyphs: width 40 and glyph 8
        // give -52, reached in 13 steps of 4.
        if (leftPanelOffset > (byte)-(world.stages[0].header.size.x + (3 * GameHost.renderer.glyphSize.x) / 2)) {
          leftPanelOffset -= 4;
        } else {
          leftPanelState = 0;
          leftPanelOffset = (byte)-(world.stages[0].header.size.x + (3 * GameHost.renderer.glyphSize.x) / 2);
        }
        break;
      case 3:
        if ((leftTimer != null) && leftTimer.isExpired()) {
          // The timer's interval tells the phases apart: 300 ms expiring means refresh and hold
          // for 2000 ms; 2000 ms expiring starts the slide-out.
          if (leftTimer.interval == 300) {
            leftTimer.restart(2000);
            ((Player)world.player).updateLabel();
          } else {
            leftPanelState = 2;
            leftTimer = null;
          }
        }
        break;
      default:
        leftPanelState = 0;
        break;
    }
    switch(rightPanelState) {
      case 0:
        break;
      case 1:
        if (rightTimer != null) {
          rightTimer.restart(2000);
          rightPanelState = 3;
          // Lives are copied from the player's health value each time the panel refreshes.
          savedLives = world.player.health;
        } else {
          if(rightPanelOffset < 0) {
            rightPanelOffset += 4;
          } else {
            rightPanelOffset = 0;
            rightPanelState = 3;
            rightTimer = new Timer(300);
          }
        }
        break;
      case 2:
        // The right panel slides up until it is hidden by the height of image frame 13.
        if (rightPanelOffset > (byte)-GameScreen.assets.imageStrip.frames[13].getHeight()) {
          rightPanelOffset -= 4;
        } else {
          rightPanelState = 0;
          rightPanelOffset = (byte)-GameScreen.assets.imageStrip.frames[13].getHeight();
        }
        break;
      case 3:
        if ((rightTimer != null) && rightTimer.isExpired()) {
          if (rightTimer.interval == 300) {
            rightTimer.restart(2000);
            savedLives = world.player.health;
          } else {
            rightPanelState = 2;
            rightTimer = null;
          }
        }
        break;
      default:
        rightPanelState = 0;
        break;
    }
  }
  
  /**
   * A projectile hit counts only while health, which holds the lives value, is above 0.
   */
  private static void checkProjectileHits() {
    Player player = (Player)world.player;
    for(byte i = 0; i < Enemy.projectiles.length; i++) {
      if (Enemy.projectiles[i] != null) {
        if (Enemy.projectiles[i].collidesWith(player)) {
          if(player.health > 0) {
            // The player is bounced before the projectile is defeated, so bounceOff still sees it
            // in place.
            player.bounceOff(Enemy.projectiles[i]);
            Enemy.projectiles[i].defeat();
          }
        }
      }
    }
  }
  
  private void paintPanels(Graphics g) {
    // Panel animation runs from paint rather than update, so it keeps moving during a pause.
    updatePanels();
    paintLeftPanel(g);
    paintRightPanel(g);
  }
  
  private static void paintProjectiles(Graphics g) {
    for(byte i = 0; i < Enemy.projectiles.length; i++) {
      if (Enemy.projectiles[i] != null) {
        Enemy.projectiles[i].drawSprite(g);
      }
    }
  }
  
  private static void paintActors(Graphics g)
  {
    if (activeObjects == null) {
      return ;
    }
    if (activeObjects.length > 0) {
      for(byte i = 0; i < activeObjects.length; i++) {
        if (activeObjects[i] != null) {
          // Inactive objects waiting to be culled are not drawn.
          if (activeObjects[i].active) {
            activeObjects[i].drawSprite(g);
          }
        }
      }
    }
  }
  
  private void paintSummary(Graphics g) {
    g.setColor(0x78, 0x6d, 0x42);
    g.fillRect(-g.getTranslateX(), -g.getTranslateY(), Constants.screenWidth, Constants.screenHeight);
    // For level 5, (5 - 1) / 3 = 1 selects score rows 2 and 3, and the unlock check needs
    // unlockedLevel above 6. When both rows reach their targets, three strings are drawn instead
    // of two.
    if ((GameScreen.levelScores[((levelNumber - 1) / 3) * 2][0] >= GameScreen.levelScores[((levelNumber - 1) / 3) * 2][1]) && (GameScreen.levelScores[((((levelNumber - 1) / 3) * 2) + 1)][0] >= GameScreen.levelScores[((((levelNumber - 1) / 3) * 2) + 1)][1]) && (GameScreen.unlockedLevel > (((((levelNumber - 1) / 3) * 3) + 2) + 1))) {
      GameHost.panel.paintClipped(g, -g.getTranslateX() - GameHost.panel.tileSet.size.x, Constants.centerY - ((3 * GameHost.renderer.glyphSize.y) / 2) - GameHost.panel.tileSet.size.y, Constants.screenWidth + (2 * GameHost.panel.tileSet.size.x), (2 * GameHost.panel.tileSet.size.y) + (3 * GameHost.renderer.glyphSize.y), true);
      GameHost.renderer.drawMultiline(g, StringTable.getString(18), Constants.centerX, Constants.centerY - ((3 * GameHost.renderer.glyphSize.y) / 2), (byte)1);
      GameHost.renderer.drawMultiline(g, StringTable.getString(20), Constants.centerX, Constants.centerY - (GameHost.renderer.glyphSize.y / 2), (byte)1);
      GameHost.renderer.drawMultiline(g, StringTable.getString(14), Constants.centerX, Constants.centerY + (GameHost.renderer.glyphSize.y / 2), (byte)1);
    } else {
      GameHost.panel.paintClipped(g, -g.getTranslateX() - GameHost.panel.tileSet.size.x, Constants.centerY - (GameHost.renderer.glyphSize.y / 2) - GameHost.panel.tileSet.size.y, Constants.screenWidth + (2 * GameHost.panel.tileSet.size.x), (2 * GameHost.panel.tileSet.size.y) + (2 * GameHost.renderer.glyphSize.y), true);
      GameHost.renderer.drawMultiline(g, StringTable.getString(18), Constants.centerX, Constants.centerY - (GameHost.renderer.glyphSize.y/2), (byte)1);
      GameHost.renderer.drawMultiline(g, StringTable.getString(14), Constants.centerX, Constants.centerY + (GameHost.renderer.glyphSize.y/2), (byte)1);
    }
  }
  
  private static void paintDeath(Graphics g) {
    if (deathStep == 0) {
        // Sequences 0, 2, 4, 5, 6 and 7 switch to death sequence 9, shifted 22 pixels left; any
        // other switches to sequence 10, shifted 12 pixels.
        if ((((Player)world.player).animator.sequenceIndex == 6) || (((Player)world.player).animator.sequenceIndex == 4) || (((Player)world.player).animator.sequenceIndex == 5) || (((Player)world.player).animator.sequenceIndex == 2) || (((Player)world.player).animator.sequenceIndex == 0) || (((Player)world.player).animator.sequenceIndex == 7)) {
          ((Player)world.player).animator.sequenceIndex = 9;
          world.player.position.x -= 22;
          world.player.velocityX = 0;
        } else {
          ((Player)world.player).animator.sequenceIndex = 10;
          world.player.position.x -= 12;
        }
        ((Player)world.player).animator.frameIndex = 0;
        ((Player)world.player).animator.timer = new Timer(300);
    }
    // flash the screen between red and black
    if ((deathStep % 2) == 0) {
      g.setColor(0xff0000);
    } else {
      g.setColor(0x000000);
    }
    deathStep++;
    if (deathStep >= 17) {
      Device.sound.play((byte)6, (byte)-1);
      // Sequence 10 continues as 12 and sequence 9 as 11, and the view offsets are fixed from the
      // camera for mode 8.
      if (((Player)world.player).animator.sequenceIndex == 10) {
        ((Player)world.player).animator.sequenceIndex = 12;
      } else {
        ((Player)world.player).animator.sequenceIndex = 11;
      }
      ((Player)world.player).animator.timer = new Timer(300);
      ((Player)world.player).animator.frameIndex = 0;
      GameScreen.viewOffsetX = -world.camera.x + Constants.centerX;
      GameScreen.viewOffsetY = -world.camera.y + Constants.centerY;
      Midlet.flags = 8;
      return;
    }
    g.translate(-world.camera.x + Constants.centerX, -world.camera.y + Constants.centerY);
    g.setClip(-g.getTranslateX(), -g.getTranslateY(), -g.getTranslateX() + Constants.screenWidth, -g.getTranslateY() + Constants.screenHeight);
    g.fillRect(-g.getTranslateX(), -g.getTranslateY(), -g.getTranslateX() + Constants.screenWidth, -g.getTranslateY() + Constants.screenHeight);
    // Death sequences 9 and 10 are advanced by hand only until frame 2.
    if (((((Player)world.player).animator.sequenceIndex == 9) || (((Player)world.player).animator.sequenceIndex == 10)) && ((((Player)world.player).animator.frameIndex < 2))) {
        ((Player)world.player).animator.advance();
    }
    world.player.drawSprite(g);
  }
  
  /**
   * Like the panel reset in restart, but the middle panel also gets a timer.
   */
  public final void resetTimers() {
    leftPanelState = 3;
    middlePanelState = 3;
    rightPanelState = 3;
    leftPanelOffset = 0;
    leftTimer = new Timer(300);
    middleTimer = new Timer(300);
    rightPanelOffset = 0;
    rightTimer = new Timer(300);
  }
  
  private static void paintBanner(Graphics g) {
    // Visible phase: the banner is drawn, and on expiry the timer restarts at 501 ms to hide it.
    // The hidden phase switches back to 500 ms.
    if (bannerTimer.interval == 500) {
      GameScreen.assets.imageStrip.paintClipped(g, -g.getTranslateX() + Constants.screenWidth - ((GameScreen.assets.imageStrip.frames[0].getWidth() * 3) / 2), -g.getTranslateY() + (GameScreen.assets.imageStrip.frames[0].getHeight() / 2), (byte)0, true);
      if (bannerTimer.isExpired()) {
        bannerTimer.restart(501);
      }
    } else if (bannerTimer.isExpired()) {
      bannerTimer.restart(500);
    }
  }
  
  public final void paint(Graphics g) {
    // Fills with whatever colour g already holds.
    g.fillRect(-g.getTranslateX(), -g.getTranslateY(), Constants.screenWidth, Constants.screenHeight);
    // The summary and death screens return early, so the map is not drawn under them.
    if ((Midlet.flags == 4) && (GameScreen.phase == 0)) {
      paintSummary(g);
      return;
    } else if ((Midlet.flags == 5) && (GameScreen.phase == 0)) {
      paintDeath(g);
      return;
    }
    world.draw(g);
    paintActors(g);
    paintProjectiles(g);
    // A introScroll of -1 means no intro scroll. Level 5 scrolls up from the map bottom to the screen
    // height. Other levels scroll right until introScroll passes the player by half a screen, then
    // restore the camera.
    if (introScroll > -1) {
      if (levelNumber == 5) {
        // The level 5 intro climbs 1 pixel per frame, and only in mode 0, until it reaches the
        // screen height, capping the vertical bound as it goes.
        if ((Midlet.flags == 0) && (introScroll > Constants.screenHeight)) {
          introScroll--;
          world.setMaxBounds(-1, introScroll);
        }
        // A row of alternating tile sets 1 and 2 is drawn one tile above introScroll, across one
        // column less than the view width.
        for(byte i = 0; i < (world.layers[1].viewTiles.x - 1); i++) {
          if ((i % 2) == 0) {
            world.stages[0].tileSets[1].draw(g, world.stages[0].header, -g.getTranslateX() + (i * Globals.tileSize.x), introScroll - Globals.tileSize.y);
          } else {
            world.stages[0].tileSets[2].draw(g, world.stages[0].header, -g.getTranslateX() + (i * Globals.tileSize.x), introScroll - Globals.tileSize.y);
          }
        }
      } else {
        // The horizontal bound opens 1 pixel per frame; once it passes the player by centerX, the
        // full map width is restored and the camera re-centred.
        world.setMaxBounds(introScroll, -1);
        introScroll++;
        if (introScroll >= (world.player.position.x + Constants.centerX)) {
          world.setMaxBounds((world.world.cells.length * Globals.tileSize.x), -1);
          cameraX = (short)(world.player.position.x + (world.player.bounds.width / 2));
          introScroll = -1;
        }
      }
    }
    if (hitEffectTimer != null) {
      // Unlike the panels, these use hitEffectX and hitEffectY without the -getTranslateX() term,
      // matching the player position they were computed from.
      g.setClip(hitEffectX, hitEffectY, GameScreen.assets.imageStrip.frames[7].getWidth(), GameScreen.assets.imageStrip.frames[7].getHeight());
      g.drawImage(GameScreen.assets.imageStrip.frames[7], hitEffectX, hitEffectY, 0);
      if (hitEffectTimer.isExpired()) {
        hitEffectTimer = null;
      }
    }
    if (pickupEffectTimer != null) {
      g.setClip(pickupEffectX, pickupEffectY, GameScreen.assets.imageStrip.frames[8].getWidth(), GameScreen.assets.imageStrip.frames[8].getHeight());
      g.drawImage(GameScreen.assets.imageStrip.frames[8], pickupEffectX, pickupEffectY, 0);
      if (pickupEffectTimer.isExpired()) {
        pickupEffectTimer = null;
      }
    }
    if ((popupTarget != null) && (popupTimer != null)) {
      // The popup image is centred on the target enemy's sprite.
      g.setClip(popupTarget.position.x + (popupTarget.sprite.size.x / 2) - (GameScreen.assets.imageStrip.frames[3 + popupFrame].getWidth() / 2), popupTarget.position.y + (popupTarget.sprite.size.y / 2) - (GameScreen.assets.imageStrip.frames[3 + popupFrame].getHeight() / 2), GameScreen.assets.imageStrip.frames[3 + popupFrame].getWidth(), GameScreen.assets.imageStrip.frames[3 + popupFrame].getHeight());
      g.drawImage(GameScreen.assets.imageStrip.frames[3 + popupFrame], popupTarget.position.x + (popupTarget.sprite.size.x / 2) - (GameScreen.assets.imageStrip.frames[3 + popupFrame].getWidth() / 2), popupTarget.position.y + (popupTarget.sprite.size.y / 2) - (GameScreen.assets.imageStrip.frames[3 + popupFrame].getHeight() / 2), 0);
      if (popupTimer.isExpired()) {
        // The popup shows frames 3 to 6, each for 75 ms. It then marks its enemy with health -1,
        // which clearPending picks up.
        if (popupFrame < 3) {
          popupFrame++;
        } else {
          popupTimer = null;
          popupTarget.health = -1;
          popupTarget = null;
        }
      }
    }
    // Panels and the banner are painted last so they sit above the map and effects.
    paintPanels(g);
    if (bannerTimer != null) {
      paintBanner(g);
    }
  }


}
