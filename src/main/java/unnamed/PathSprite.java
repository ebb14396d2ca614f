/*
 * Sprite that walks back and forth along a polyline of waypoints, each scaled by Globals.tileSize
 * in the constructor. Each move call steps by the current segment's vector, and each axis stops
 * once the next step would reach its target. When both axes arrive, the sprite snaps to the
 * waypoint and takes the next segment, reversing at either end and optionally waiting on a Timer.
 * drawSprite paints the current ImageStrip frame at the position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PathSprite extends MovingSprite {
  public Point[] waypoints;
  /**
   * Holds one {dx, dy} pair per segment. stepIndex picks the pair for the segment between the
   * current and the target waypoint, so waypoints.length - 1 pairs are read.
   */
  public byte[][] stepVectors;
  public int pauseTicks;
  public Timer pause;
  public byte segment;
  public byte stepIndex;
  public byte direction = 1;
  public byte frame = 0;
  public Animation animation;
  public byte behavior;

  public PathSprite(Widget sprite, byte[][] stepVectors, Point[] waypoints, int pauseTicks, byte layer, Animation animation, byte behavior) {
    super(sprite, waypoints[0].x, waypoints[0].y);
    // The caller's Point objects are scaled in place, so handing the same array to a second sprite
    // would scale it again. The position is then rebuilt from the scaled first point.
    for (byte pointIdx = 0; pointIdx < waypoints.length; pointIdx++) {
      waypoints[pointIdx].x *= Globals.tileSize.x;
      waypoints[pointIdx].y *= Globals.tileSize.y;
    }
    position = new Point(waypoints[0].x, waypoints[0].y);
    this.stepVectors = stepVectors;
    this.waypoints = waypoints;
    this.pauseTicks = pauseTicks;
    segment = 0;
    stepIndex = 0;
    pause = null;
    this.layer = layer;
    this.animation = animation;
    this.behavior = behavior;
    // With fewer than two waypoints there is no segment, and move returns at once.
    if (waypoints.length < 2) {
      this.stepVectors = null;
      pause = null;
    }
    bounds = new Hitbox(position, (byte)0, (byte)0, sprite.size.x, sprite.size.y);
  }

  public final void move() {
    if ((waypoints.length < 2) || (!active)) {
      return;
    }

    boolean atXWaypoint = false;
    boolean atYWaypoint = false;
    if (pause == null) {
      // For each axis, the direction of travel comes from the current waypoint against the target
      // at segment + direction. Arrival is flagged when the next step would reach or pass the
      // target; equal coordinates fall to the second branch.
      if (waypoints[segment].x < waypoints[segment + direction].x) {
        if ((position.x + stepVectors[stepIndex][0] * direction >= waypoints[segment + direction].x) && (position.x <= waypoints[segment + direction].x)) {
          atXWaypoint = true;
        }
      }
      else if ((position.x + stepVectors[stepIndex][0] * direction <= waypoints[segment + direction].x) && (position.x >= waypoints[segment + direction].x)) {
        atXWaypoint = true;
      }

      if (waypoints[segment].y < waypoints[segment + direction].y) {
        if ((position.y + stepVectors[stepIndex][1] * direction >= waypoints[segment + direction].y) && (position.y <= waypoints[segment + direction].y)) {
          atYWaypoint = true;
        }
      }
      else if ((position.y + stepVectors[stepIndex][1] * direction <= waypoints[segment + direction].y) && (position.y >= waypoints[segment + direction].y)) {
        atYWaypoint = true;
      }

      // An axis that has arrived stops while the other keeps stepping, so a segment whose axes
      // need different step counts still ends exactly on the waypoint.
      if (!atXWaypoint) {
        position.x += (stepVectors[stepIndex][0] * direction);
      }
      if (!atYWaypoint) {
        position.y += (stepVectors[stepIndex][1] * direction);
      }

      // Trace with three waypoints. Reaching waypoint 1 going forward sets stepIndex 1 and segment
      // 1. Reaching waypoint 2 flips direction and sets segment 2 with stepIndex still 1, which
      // the trip back to waypoint 1 reuses.
      if (atXWaypoint && atYWaypoint) {
        if (direction > 0) {
          position.x = waypoints[segment + direction].x;
          position.y = waypoints[segment + direction].y;
          if (segment >= waypoints.length - 2) {
            direction = -1;
            // Timer compares its interval with System.currentTimeMillis, so pauseTicks is a length
            // in milliseconds; zero means no pause.
            if (pauseTicks != 0) {
              pause = new Timer(pauseTicks);
            }
          }
          else {
            stepIndex = (byte)(stepIndex + 1);
          }
          segment = (byte)(segment + 1);
        }
        else {
          position.x = waypoints[segment + direction].x;
          position.y = waypoints[segment + direction].y;
          if (segment <= 1) {
            direction = 1;
            if (pauseTicks != 0) {
              pause = new Timer(pauseTicks);
            }
          }
          else {
            stepIndex = (byte)(stepIndex - 1);
          }
          segment = (byte)(segment - 1);
        }
      }
    }
    else if (pause.isExpired()) {
      // isExpired turns true once the interval has passed; dropping the timer lets movement resume
      // on the next call.
      pause = null;
    }
    // The animation keeps advancing even while the sprite is paused at an end.
    if (animation != null) {
      animation.advance();
    }
  }

  public final void drawSprite(Graphics g) {
    if (shown) {
      if (animation != null) {
        // sprite must be an ImageStrip; anchor 0 puts the image's top-left corner at the position.
        g.drawImage(((ImageStrip)sprite).frames[animation.frames[animation.sequenceIndex][animation.frameIndex]], position.x, position.y, 0);
      }
      else {
        g.drawImage(((ImageStrip)sprite).frames[frame], position.x, position.y, 0);
      }
    }
  }
}
