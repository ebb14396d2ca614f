/*
 * Drives the game as a full-screen MIDP canvas. A thread started by resume() loops forever:
 * update() steps the current screen, then repaint() and serviceRepaints() draw it, then
 * Timer.limitFrameRate() waits out the frame. The private byte `screen` chooses what update, paint
 * and keyPressed do, and keyPressed is where most moves between screens happen; showText shows the
 * text box and records in afterText the screen that the last page returns to. Saved progress and
 * the sound and vibration choices are read from the RMS store "levels" in the constructor. The
 * static fields are shared with GameLevel, which also drives the stage-end, pause and map-walk
 * states through them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import oliver.Midlet;

/**
 * The game's screen: the frame loop, the menus and the flow between stages. Screen 0 is the main
 * menu, 1 the pause menu over a stage, 2 a text box (help, ending or game over), 3 the stage map
 * and 4 a stage being played, whose own state is Midlet.flags.
 */
public final class GameScreen extends Canvas implements Runnable
{
	/**
	 * Holds the icon, font and border frames; its imageStrip field is replaced right after
	 * construction with the HUD and effect frames.
	 */
	public static GameHost assets;
	public static GameLevel level;
	public static Canvas canvas;
	// [row][0] best coins, [row][1] coin target; row = n - n/3 - 1 for stages n not divisible by 3.
	public static byte[][] levelScores = {{0, 3}, {0, 4}, {0, 4}, {0, 5}, {0, 5}, {0, 6}, {0, 6}, {0, 7}};
	/**
	 * Highest stage the player may pick, read from record 1; the map clamps it to 12 because
	 * stagePositions has a 13th row beyond the last stage.
	 */
	public static byte unlockedLevel;
	public static byte totalScore;
	/**
	 * -1 while the map marker walks toward nextStage; update and keyPressed both check for it.
	 */
	public static byte stageIndex;
	public static byte nextStage;
	// Marker positions of stages 1..12 on the map; the 13th is where it heads after the last win.
	public static int[][] stagePositions = {{20, 50}, {60, 50}, {100, 50}, {140, 50}, {140, 100}, {100, 100}, {60, 100}, {20, 100}, {20, 150}, {60, 150}, {100, 150}, {140, 150}, {150, 190}};
	/**
	 * Per-frame marker step used while stageIndex is -1; update snaps to the target once the
	 * marker is closer than one step.
	 */
	public static byte stepX, stepY;
	/**
	 * When it is 1, confirming the end of a stage shows text 10 and returns to the main menu
	 * instead of the map; it is cleared first.
	 */
	public static byte endingFlag;
	public static boolean levelComplete;
	public static boolean paused;
	public static boolean returnToMenu;
	public static boolean levelReady;
	public static int viewOffsetX, viewOffsetY;
	public static byte phase;
	/**
	 * Counts only the frames spent in the timed hold of states 9 and 20.
	 */
	public static int frameCount;
	/**
	 * Created on the first frame of a hold and dropped when it expires, so each hold gets a fresh
	 * 2000 ms.
	 */
	public static Timer pauseTimer;

	/**
	 * Sound ids handed to Device.sound.load along with the "/m" resource prefix.
	 */
	private static final int[] SOUND_IDS = {5, 6, 7, 8, 9, 10, 11, 12, 13};
	private byte screen;
	private byte afterText;
	private byte selectedStage;
	private int markerX, markerY;
	private Thread thread;
	private SelectionBox mainMenu;
	private SelectionBox pauseMenu;
	private DialogBox textBox;

	public GameScreen()
	{
		canvas = this;
		setFullScreenMode(true);
		// The size and centre are written to both Constants and Globals so code that reads either
		// one sees the same canvas.
		Constants.screenWidth = Globals.screenWidth = (short)getWidth();
		Constants.screenHeight = Globals.screenHeight = (short)getHeight();
		Constants.centerX = Globals.originX = (short)(getWidth() / 2);
		Constants.centerY = Globals.originY = (short)(getHeight() / 2);
		// Frames 0..2 are the icon, font and border sheets; frames 3..17 the HUD and effects.
		assets = new GameHost(new ImageStrip(new FrameLoader("/i"), new int[] {0, 1, 2}, new byte[3]));
		assets.imageStrip = new ImageStrip(new FrameLoader("/i"), new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17}, new byte[15]);
		// The dialog arrows are cells 4 and 5 of the tile sheet, cut into separate images.
		DialogBox.leftArrowImage = arrow(4);
		DialogBox.rightArrowImage = arrow(5);
		Device.sound.load(SOUND_IDS, "/m");
		Timer.setFrameRate((byte)15);
		// Must run before the menus are built, because soundText and vibrationText read the sound
		// and vibration state it restores.
		loadProgress();
		// Item order matches the selectedIndex cases in keyPressed: 0 opens the map, 1 toggles
		// sound, 2 toggles vibration, 3 shows help, and any other index exits.
		mainMenu = new SelectionBox(GameHost.renderer, new String[] {StringTable.getString(0), soundText(), vibrationText(), StringTable.getString(5), StringTable.getString(6)}, GameHost.tileSheet, Constants.centerX, Constants.centerY, (byte)1, true, StringTable.getString(13));
		pauseMenu = new SelectionBox(GameHost.renderer, new String[] {StringTable.getString(8), StringTable.getString(9)}, GameHost.tileSheet, Constants.centerX, Constants.centerY, (byte)1, false, null);
		textBox = new DialogBox(Constants.screenWidth, Constants.screenHeight);
		// For example, unlockedLevel 4 selects stage 4 with the marker at stagePositions[3] =
		// (140, 50). The clamp keeps an unlocked value of 13 on stage 12, and unlockedLevel must
		// be at least 1 or the row index becomes -1.
		selectedStage = (byte)Math.min(unlockedLevel, 12);
		markerX = stagePositions[selectedStage - 1][0];
		markerY = stagePositions[selectedStage - 1][1];
	}

	/**
	 * Reads the RMS store "levels", the mirror of GameLevel.saveProgress. A new store is first
	 * filled with stage 1 unlocked, no best coins, sound and vibration on and no total score.
	 */
	private static void loadProgress()
	{
		// A new store is filled in exactly the order the reads below expect: 1 byte for the
		// unlocked level, 8 bytes for best coins (ids 2..9), 2 booleans for sound and vibration
		// (ids 10 and 11) and 1 byte for the total score (id 12), giving 12 records.
		RmsStore store = new RmsStore("levels");
		if (store.getRecordCount() == 0)
		{
			store.writeByte((byte)1);
			for (byte i = 0; i < levelScores.length; i++)
				store.writeByte((byte)0);
			store.writeBoolean(true);
			store.writeBoolean(true);
			store.writeByte((byte)0);
		}
		unlockedLevel = store.readByte(1);
		for (byte i = 0; i < levelScores.length; i++)
			levelScores[i][0] = store.readByte(2 + i);
		Device.setSoundEnabled(store.readBoolean(10));
		Midlet.device.vibrateEnabled = store.readBoolean(11);
		totalScore = store.readByte(12);
		store.close();
	}

	/**
	 * Rewrites a single record in place; keyPressed uses id 10 for sound and id 11 for vibration.
	 */
	private static void saveChoice(int recordId, boolean value)
	{
		RmsStore store = new RmsStore("levels");
		store.setBoolean(recordId, value);
		store.close();
	}

	/**
	 * Copies the cell at index cell from the sheet's top row, starting cell × size.x pixels in,
	 * into a new image with the sheet's cell size.
	 */
	private static Widget arrow(int cell)
	{
		SpriteSheet sheet = GameHost.tileSheet;
		return new SpriteSheet(Image.createImage(sheet.image, cell * sheet.size.x, 0, sheet.size.x, sheet.size.y, 0), new Point(1, 1));
	}

	private static String soundText()
	{
		return StringTable.getString(Device.sound.isEnabled() ? 1 : 2);
	}

	private static String vibrationText()
	{
		return StringTable.getString(Midlet.device.vibrateEnabled ? 3 : 4);
	}

	/**
	 * Starts the loop thread on the first call only. thread is never cleared, so later calls do
	 * nothing.
	 */
	public final void resume()
	{
		if (thread == null)
		{
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * A stage being played is paused the way the left soft key pauses it.
	 */
	public final void pause()
	{
		// Sends the left soft key code -6 to the level, which is the same key the player uses to
		// pause; nothing happens if the stage is already paused or is not on screen.
		if (screen == 4 && !paused)
			level.onKeyPressed(-6);
	}

	public final void reset()
	{
		// Puts the pause menu's selection back on its first item and lays it out again.
		pauseMenu.selectedIndex = 0;
		pauseMenu.layout();
	}

	public final void show(byte screen)
	{
		this.screen = screen;
	}

	private void showText(int stringId, byte next)
	{
		textBox.setText(StringTable.getString(stringId));
		afterText = next;
		screen = 2;
	}

	private void startStage(byte stage)
	{
		stageIndex = stage;
		// restart runs before resetTimers, and the flags are cleared so the new stage starts in
		// its normal state instead of any state left from the last one.
		level = new GameLevel(stage);
		level.restart();
		level.resetTimers();
		Midlet.flags = 0;
		screen = 4;
	}

	public final void run()
	{
		while (true)
		{
			update();
			repaint();
			// serviceRepaints blocks until paint finishes, so update and paint for a frame never
			// overlap before the frame-rate wait.
			serviceRepaints();
			Timer.limitFrameRate();
		}
	}

	private void update()
	{
		if (screen == 3 && stageIndex == -1)
		{
			// After a first win the marker walks to the next stage and selects it there.
			if (markerX != stagePositions[nextStage - 1][0])
				markerX += stepX;
			if (markerY != stagePositions[nextStage - 1][1])
				markerY += stepY;
			// Snaps the marker once it is closer than one step, so a step that does not divide the
			// distance cannot overshoot. For example, from x 20 to 60 with step 15 the marker goes
			// to 35, then to 50, which snaps to 60 in the same frame.
			if (Math.abs(markerX - stagePositions[nextStage - 1][0]) < Math.abs(stepX))
				markerX = stagePositions[nextStage - 1][0];
			if (Math.abs(markerY - stagePositions[nextStage - 1][1]) < Math.abs(stepY))
				markerY = stagePositions[nextStage - 1][1];
			if (markerX == stagePositions[nextStage - 1][0] && markerY == stagePositions[nextStage - 1][1])
			{
				// Leaving -1 ends the walk and lets map keys work again; nextStage can be 13, so
				// the selection is clamped to 12.
				stageIndex = nextStage;
				selectedStage = (byte)Math.min(nextStage, 12);
			}
		}
		else if (screen == 4)
		{
			// level.update still runs on every frame of a hold, through the else branch below. On
			// the frame the timer expires the flags become 0 before that check, so normal play
			// resumes in the same frame.
			if (Midlet.flags == 9 || Midlet.flags == 20)
			{
				// A boss intro (9) or the last boss's fall (20) holds for pauseTimer, then play goes on.
				if (pauseTimer == null)
					pauseTimer = new Timer(2000);
				frameCount++;
				if (pauseTimer.isExpired())
				{
					pauseTimer = null;
					Midlet.flags = 0;
				}
			}
			if (Midlet.flags == 8)
			{
				// The death sequence plays once, then the game-over text follows.
				Animation death = ((Player)GameLevel.world.player).animator;
				// Advances the death sequence one frame per update until its last frame, then
				// waits for the animator's timer before the game-over text, which returns to the
				// map (screen 3).
				if (death.frameIndex < death.frames[death.sequenceIndex].length - 1)
					death.advance();
				else if (death.timer.isExpired())
					showText(11, (byte)3);
			}
			else
				level.update();
		}
	}

	protected final void paint(Graphics g)
	{
		// level.paint may leave a translation and clip behind, so both are reset before drawing
		// and again after the stage.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
		g.setColor(0);
		// The pause menu (screen 1) is drawn on top of the frozen stage, so both screens paint the
		// level first.
		if (screen == 1 || screen == 4)
		{
			// In state 8 only the player's death sprite is drawn, on black, shifted by the current
			// view offset.
			if (Midlet.flags == 8)
			{
				g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
				g.translate(viewOffsetX, viewOffsetY);
				GameLevel.world.player.drawSprite(g);
			}
			else
				level.paint(g);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
		}
		else
			g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);

		if (screen == 0 || screen == 1)
		{
			SelectionBox menu = screen == 0 ? mainMenu : pauseMenu;
			// The panel spans 7 glyph rows with its top 3 rows above the centre, and is inset 8
			// pixels from each side.
			GameHost.panel.paintClipped(g, 8, Constants.centerY - 3 * GameHost.renderer.glyphSize.y, Constants.screenWidth - 16, 7 * GameHost.renderer.glyphSize.y, true);
			menu.paint(g);
		}
		else if (screen == 2)
			textBox.draw(g);
		else if (screen == 3)
		{
			g.setColor(0x306030);
			g.fillRect(0, 0, Constants.screenWidth, Constants.screenHeight);
			for (byte i = 0; i < 12; i++)
				GameHost.tileSheet.paintClipped(g, stagePositions[i][0], stagePositions[i][1], (byte)(i + 1 < unlockedLevel ? 2 : i + 1 == unlockedLevel ? 1 : 0), true);
			// The marker is drawn one cell height above its point, so it sits over the stage icon.
			GameHost.tileSheet.paintClipped(g, markerX, markerY - GameHost.tileSheet.size.y, (byte)3, true);
			g.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
			GameHost.renderer.drawText(g, StringTable.getString(12) + " " + selectedStage, Constants.centerX, 8, (byte)1);
		}
	}

	protected final void keyPressed(int keyCode)
	{
		// Branches below compare game actions, except the last one, which passes the raw key code
		// to the level.
		int action = getGameAction(keyCode);
		if (screen == 0)
		{
			// Any key other than FIRE goes to the menu for moving the selection.
			if (action != FIRE)
				mainMenu.handleKey(action);
			else if (mainMenu.selectedIndex == 0)
				screen = 3;
			else if (mainMenu.selectedIndex == 1)
			{
				Device.setSoundEnabled(!Device.sound.isEnabled());
				saveChoice(10, Device.sound.isEnabled());
				mainMenu.items[1] = soundText();
				mainMenu.layout();
			}
			else if (mainMenu.selectedIndex == 2)
			{
				Midlet.device.vibrateEnabled = !Midlet.device.vibrateEnabled;
				saveChoice(11, Midlet.device.vibrateEnabled);
				mainMenu.items[2] = vibrationText();
				mainMenu.layout();
			}
			else if (mainMenu.selectedIndex == 3)
				showText(7, (byte)0);
			else
				Midlet.instance.destroyApp(true);
		}
		else if (screen == 1)
		{
			if (action != FIRE)
				pauseMenu.handleKey(action);
			else if (pauseMenu.selectedIndex == 0)
			{
				level.resume();
				screen = 4;
			}
			else
			{
				// Quitting a paused stage goes where GameLevel's pause key left returnToMenu.
				level.resume();
				// returnToMenu decides whether quitting a paused stage lands on the main menu or
				// on the map.
				screen = returnToMenu ? (byte)0 : (byte)3;
			}
		}
		else if (screen == 2)
		{
			// advance() returns false once the last page has been passed, and only then does the
			// screen return to afterText.
			if (action == FIRE && !textBox.advance())
				screen = afterText;
		}
		else if (screen == 3)
		{
			// Keys are ignored while the marker walks, so the selection cannot change under it.
			if (stageIndex == -1)
				return;
			if (action == LEFT && selectedStage > 1)
				selectedStage--;
			else if (action == RIGHT && selectedStage < Math.min(unlockedLevel, 12))
				selectedStage++;
			else if (action == FIRE)
				startStage(selectedStage);
			// The marker is snapped to the selection after any key; after FIRE, startStage has
			// already switched to screen 4.
			markerX = stagePositions[selectedStage - 1][0];
			markerY = stagePositions[selectedStage - 1][1];
		}
		else if (Midlet.flags == 4)
		{
			// In state 4 only FIRE is handled, and only once levelComplete is set; other keys are
			// dropped rather than passed to the level.
			if (action == FIRE && levelComplete)
			{
				if (endingFlag == 1)
				{
					endingFlag = 0;
					showText(10, (byte)0);
				}
				else
					screen = 3;
			}
		}
		else
			level.onKeyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode)
	{
		// Releases only reach the level while it is on screen; the handler is static on GameLevel.
		if (screen == 4)
			GameLevel.onKeyReleased(keyCode);
	}
}
