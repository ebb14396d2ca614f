/*
 * Moves a block of tiles along waypoints in pixel coordinates, using the same back-and-forth
 * stepping as PathSprite but with Point step vectors. draw paints every tile set listed in each
 * frameMap cell at that cell's grid offset from the position. Waypoints are used as given, and
 * once finished is set, advance does nothing more.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PathWalker {
  public boolean finished = false;
  public Point position;
  public Point[] waypoints;
  public Point[] stepVectors;
  public int pauseTicks;
  public Hitbox bounds;
  public Timer pause;
  /**
   * Indexed [x][y][k]: each cell lists indexes into map.tileSets, drawn in order. Both draw and
   * bounds take frameMap[0].length as the length of every column.
   */
  public byte[][][] frameMap;
  public byte segment;
  public byte step;
  public LevelData map;
  public byte layer;
  public byte direction = 1;

  public PathWalker(Point[] stepVectors, Point[] waypoints, int pauseTicks, byte[][][] frameMap, byte layer, LevelData map) {
    position = new Point(waypoints[0].x, waypoints[0].y);
    this.stepVectors = stepVectors;
    this.waypoints = waypoints;
    this.pauseTicks = pauseTicks;
    this.frameMap = frameMap;
    segment = 0;
    step = 0;
    pause = null;
    this.map = map;
    this.layer = layer;
    // The bounds span frameMap.length tiles across and frameMap[0].length tiles down, in
    // Globals.tileSize units.
    bounds = new Hitbox(position, (byte)0, (byte)0, this.frameMap.length * Globals.tileSize.x, this.frameMap[0].length * Globals.tileSize.y);
  }

  public final void advance() {
    if (finished) {
      return;
    }

    // Each axis flags arrival when one more step of stepVectors[step] times direction would reach
    // or pass the target waypoint at segment + direction.
    boolean atXWaypoint = false;
    boolean atYWaypoint = false;
    if (pause == null) {
      if (waypoints[segment].x < waypoints[segment + direction].x) {
        if ((position.x + stepVectors[step].x * direction >= waypoints[segment + direction].x) && (position.x <= waypoints[segment + direction].x)) {
          atXWaypoint = true;
        }
      }
      else if ((position.x + stepVectors[step].x * direction <= waypoints[segment + direction].x) && (position.x >= waypoints[segment + direction].x)) {
        atXWaypoint = true;
      }

      if (waypoints[segment].y < waypoints[segment + direction].y) {
        if ((position.y + stepVectors[step].y * direction >= waypoints[segment + direction].y) && (position.y <= waypoints[segment + direction].y)) {
          atYWaypoint = true;
        }
      }
      else if ((position.y + stepVectors[step].y * direction <= waypoints[segment + direction].y) && (position.y >= waypoints[segment + direction].y)) {
        atYWaypoint = true;
      }

      if (!atXWaypoint) {
        position.x += (stepVectors[step].x * direction);
      }
      if (!atYWaypoint) {
        position.y += (stepVectors[step].y * direction);
      }

      // On arrival the position snaps to the waypoint. At the last waypoint direction becomes -1
      // and at the first it becomes 1; step is left unchanged there, so the same segment vector is
      // replayed in reverse.
      if (atXWaypoint && atYWaypoint) {
        if (direction > 0) {
          position.x = waypoints[segment + direction].x;
          position.y = waypoints[segment + direction].y;
          if (segment >= waypoints.length - 2) {
            direction = -1;
            // The Timer interval is compared against System.currentTimeMillis, so the pause lasts
            // pauseTicks milliseconds; zero skips it.
            if (pauseTicks != 0) {
              pause = new Timer(pauseTicks);
            }
          }
          else {
            step = (byte)(step + 1);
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
            step = (byte)(step - 1);
          }
          segment = (byte)(segment - 1);
        }
      }
    }
    else if (pause.isExpired()) {
      // The timer is discarded once it reports expiry, so stepping resumes on the next advance.
      pause = null;
    }
  }

  public final void draw(Graphics g) {
    for (byte row = 0; row < frameMap.length; row++) {
      for (byte col = 0; col < frameMap[0].length; col++) {
        for (byte frameIdx = 0; frameIdx < frameMap[row][col].length; frameIdx++) {
          // The first index moves along x and the second along y, spaced by map.header.size, while
          // the bounds use Globals.tileSize.
          map.tileSets[frameMap[row][col][frameIdx]].draw(g, map.header, position.x + row * map.header.size.x, position.y + col * map.header.size.y);
        }
      }
    }
  }
}
