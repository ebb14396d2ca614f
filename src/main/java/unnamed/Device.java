/*
 * Holds the Display used for vibration, which fires only while vibrateEnabled is true. One
 * SoundPlayer is shared by all instances through static state and toggled statically.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class Device {
  public static SoundPlayer sound = new SoundPlayer();
  public Display display;
  public boolean vibrateEnabled;

  public static void setSoundEnabled(boolean enabled) {
    sound.setEnabled(enabled);
  }

  public final void vibrate(int duration) {
    if (vibrateEnabled) {
      display.vibrate(duration);
    }
  }
}
