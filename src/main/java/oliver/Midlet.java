/*
 * MIDlet entry point: the constructor publishes the static instance, builds the Device around this
 * MIDlet's Display, then creates the GameScreen and makes it current. The start and pause
 * lifecycle calls are forwarded to that screen.
 */
package oliver;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Device;
import unnamed.GameScreen;

public final class Midlet extends MIDlet {
  public static GameScreen screen;
  public static Midlet instance;
  public static int flags;
  public static Device device;

  public Midlet() {
    instance = this;
    device = new Device();
    device.display = Display.getDisplay(this);
    screen = new GameScreen();
    device.display.setCurrent(screen);
  }

  public final void startApp() {
    screen.resume();
  }

  public final void pauseApp() {
    screen.pause();
  }

  public final void destroyApp(boolean unconditional) {
    System.gc();
    notifyDestroyed();
  }
}
