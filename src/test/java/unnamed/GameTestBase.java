/*
 * Boots MicroEmulator once per JVM with headless device parts and a bridge whose record store
 * manager is swapped for a new in-memory one before every test. Tests then build the game through
 * startGame or startStage and drive the GameScreen by reflection: press sends key presses and
 * releases, frames runs the private update followed by paint, and paint renders into an offscreen
 * image that rgb reads. Because GameScreen keeps its state in static fields, startGame resets the
 * ones that would otherwise carry over from an earlier test.
 */
package unnamed;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import oliver.Midlet;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game on MicroEmulator in-process and headless: the same device pieces that
 * org.microemu.app.Headless wires up, an in-memory RMS that each test starts empty, and the
 * game's own Midlet and GameScreen. The screen's frame loop is not started; tests step it.
 */
public abstract class GameTestBase
{
	/**
	 * Raw key codes passed straight to keyPressed; GameScreen sends -6 to the level as the left
	 * soft key.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;
	static RecordStoreManager rms;
	/**
	 * Static, so the device and bridge are set up only for the first test in the JVM.
	 */
	private static boolean booted;
	protected GameScreen screen;

	@Before
	public void bootEmulator() throws Exception
	{
		if (!booted)
		{
			System.setProperty("java.awt.headless", "true");
			final EmulatorContext context = new EmulatorContext() {
				private final DisplayComponent displayComponent = new NoUiDisplayComponent();
				private final InputMethod inputMethod = new J2SEInputMethod();
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private final FontManager fontManager = new J2SEFontManager();
				public DisplayComponent getDisplayComponent() { return displayComponent; }
				public InputMethod getDeviceInputMethod() { return inputMethod; }
				public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
				public FontManager getDeviceFontManager() { return fontManager; }
				public InputStream getResourceAsStream(String name) { return GameTestBase.class.getResourceAsStream(name); }
				public boolean platformRequest(String url) { return false; }
			};
			DeviceFactory.setDevice(DeviceImpl.create(context, GameTestBase.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
			MIDletBridge.setMicroEmulator(new MicroEmulator() {
				// Reads the field on every call, so the manager replaced in each @Before is the
				// one the game's RMS uses.
				public RecordStoreManager getRecordStoreManager() { return rms; }
				public Launcher getLauncher() { return null; }
				public String getAppProperty(String key) { return null; }
				public InputStream getResourceAsStream(String name) { return GameTestBase.class.getResourceAsStream(name); }
				public void notifyDestroyed(MIDletContext c) { }
				public void destroyMIDletContext(MIDletContext c) { }
				// Grants every permission request, so nothing blocks on a prompt.
				public int checkPermission(String permission) { return 1; }
				public boolean platformRequest(String url) { return false; }
			});
			booted = true;
		}
		// A new in-memory store per test means loadProgress starts from the defaults unless the
		// test writes records first.
		rms = new MemoryRecordStoreManager();
		rms.init(MIDletBridge.getMicroEmulator());
		MIDletBridge.setThreadMIDletContext(null);
		// Drops any MIDlet context left by an earlier test before new Midlet() registers its own.
		MIDletBridge.clear();
		Midlet.flags = 0;
	}

	/** Starts the MIDlet as the host does and returns its screen, showing the main menu. */
	protected GameScreen startGame()
	{
		// Statics that GameScreen and Device keep between runs are reset here; a leftover
		// pauseTimer or endingFlag would change the first frames of the next test.
		Device.sound = new SoundPlayer();
		GameScreen.stageIndex = 0;
		GameScreen.endingFlag = 0;
		GameScreen.paused = false;
		GameScreen.pauseTimer = null;
		new Midlet();
		// The Midlet constructor is expected to publish its GameScreen in Midlet.screen.
		screen = Midlet.screen;
		return screen;
	}

	/** Starts the game and plays the given stage from the stage map. */
	protected GameLevel startStage(int stage) throws Exception
	{
		startGame();
		// Set after construction, when selectedStage is already 1 from the fresh store. The first
		// FIRE opens the map, stage − 1 RIGHT presses move the selection (for example, two for
		// stage 3), and the second FIRE starts it.
		GameScreen.unlockedLevel = (byte)stage;
		press(FIRE);
		for (int i = 1; i < stage; i++)
			press(RIGHT);
		press(FIRE);
		return GameScreen.level;
	}

	protected void press(int key) throws Exception
	{
		call("keyPressed", key);
		call("keyReleased", key);
	}

	protected void call(String name, int key) throws Exception
	{
		// The method is looked up on Canvas and invoked on the screen, so dynamic dispatch runs
		// GameScreen's override.
		Method m = Canvas.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		m.invoke(screen, key);
	}

	/** Runs the screen's frame loop body (update, then paint) for the given number of frames. */
	protected void frames(int count) throws Exception
	{
		Method update = GameScreen.class.getDeclaredMethod("update");
		update.setAccessible(true);
		for (int i = 0; i < count; i++)
		{
			update.invoke(screen);
			paint();
		}
	}

	protected Image paint() throws Exception
	{
		// Each call paints a new screen-sized image, so the pixels read back come only from that
		// frame.
		Image image = Image.createImage(Constants.screenWidth, Constants.screenHeight);
		Method m = Canvas.class.getDeclaredMethod("paint", Graphics.class);
		m.setAccessible(true);
		m.invoke(screen, image.getGraphics());
		return image;
	}

	protected static int rgb(Image image, int x, int y)
	{
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// Masks off alpha so tests can compare plain RGB values.
		return pixel[0] & 0xFFFFFF;
	}

	protected static Object field(Object owner, String name) throws Exception
	{
		// Finds only fields declared on the object's own class, not inherited ones.
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
