/*
 * Interval timer measured against System.currentTimeMillis. isExpired reports true once interval
 * milliseconds have passed since the start, pause and resume freeze the elapsed time, and restart
 * sets a new interval. The static members form a frame limiter: setFrameRate configures it and
 * limitFrameRate enforces it once per frame.
 */
package unnamed;

import java.util.Date;

public final class Timer {
  private int pausedElapsed;
  private Date startTime;
  public int interval;
  public boolean running;
  public boolean paused;

  public Timer(int interval) {
    this.interval = interval;
    startTime = new Date(System.currentTimeMillis());
    running = true;
  }

  public final boolean isExpired() {
    if ((running) && (!paused)) {
      // The start is reset on expiry, so the timer fires again every interval rather than once.
      if (startTime.getTime() + interval <= System.currentTimeMillis()) {
        startTime.setTime(System.currentTimeMillis());
        return true;
      }
      return false;
    }

    return false;
  }

  private int elapsedMillis() {
    return Math.abs((int)(System.currentTimeMillis() - startTime.getTime()));
  }

  public final void pause() {
    if (!paused) {
      pausedElapsed = elapsedMillis();
      paused = true;
    }
  }

  public final void resume() {
    if (paused) {
      // Moving the start back by the time elapsed at pause leaves the paused span out; 300 ms
      // elapsed before pausing still counts as 300 after resume.
      startTime.setTime(System.currentTimeMillis() - pausedElapsed);
      paused = false;
    }
  }

  public final void restart(int interval) {
    this.interval = interval;
    startTime.setTime(System.currentTimeMillis());
    running = true;
  }
  private static byte fps = 0;
  private static long lastFrameTime = 0L;
  private static long frameDelay;
  private static boolean initialized = false;
  public static void limitFrameRate() {
    // The first call only records the time, so pacing begins with the second call.
    if (!initialized) {
      lastFrameTime = System.currentTimeMillis();
      initialized = true;
      return;
    }

    while (true) {
      Thread.yield();
      long elapsed = System.currentTimeMillis() - lastFrameTime;
      // Yields until frameDelay has passed; a negative difference from the clock going backwards
      // also ends the wait. fps is 1000 divided by the frame time, so 40 ms gives 25.
      if ((elapsed >= frameDelay) || (elapsed < 0L)) {
        long frameTime = System.currentTimeMillis() - lastFrameTime;
        if (frameTime > 0L) {
          fps = (byte)(1000L / frameTime);
        }
        lastFrameTime = System.currentTimeMillis();
        return;
      }
    }
  }

  public static void setFrameRate(byte rate) {
    // A rate of 20 gives 50 ms between frames; a rate of 0 throws ArithmeticException.
    frameDelay = 1000 / rate;
  }
}
