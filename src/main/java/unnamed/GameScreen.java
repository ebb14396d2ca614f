package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen: the frame loop, the menus and the flow between stages.
 */
public final class GameScreen extends Canvas
{
	public static GameHost assets;
	public static GameLevel level;
	public static Canvas canvas;
	public static byte[][] levelScores;
	public static byte unlockedLevel;
	public static byte totalScore;
	public static byte stageIndex;
	public static byte nextStage;
	public static int[][] stagePositions;
	public static byte stepX, stepY;
	public static byte endingFlag;
	public static boolean levelComplete;
	public static boolean running;
	public static boolean returnToMenu;
	public static boolean levelReady;
	public static int viewOffsetX, viewOffsetY;
	public static byte phase;
	public static int frameCount;
	public static Timer pauseTimer;

	public GameScreen()
	{
		canvas = this;
	}

	public final void resume()
	{
	}

	public final void pause()
	{
	}

	public final void reset()
	{
	}

	public final void show(byte screen)
	{
	}

	protected final void paint(Graphics g)
	{
	}
}
