/*
 * Writes progress records into RMS, then constructs the game again and checks that the unlocked
 * stage, best coins, total score, sound choice, menu label and selected stage are all read back.
 */
package unnamed;

import static org.junit.Assert.*;

import oliver.Midlet;

import org.junit.Test;

public class SavedProgressTest extends GameTestBase
{
	@Test
	public void aNewStartReadsBackSavedProgressAndChoices() throws Exception
	{
		startGame();
		// the records GameLevel.saveProgress writes: unlocked level, stage 1 best coins, total score
		RmsStore store = new RmsStore("levels");
		store.setByte(1, (byte)4);
		store.setByte(2, (byte)3);
		store.setByte(12, (byte)9);
		store.close();
		// DOWN then FIRE turns sound off, which writes record 10 before the second start reads it.
		press(DOWN);
		press(FIRE);
		startGame();
		assertEquals(4, GameScreen.unlockedLevel);
		assertEquals(3, GameScreen.levelScores[0][0]);
		assertEquals(9, GameScreen.totalScore);
		assertFalse(Device.sound.isEnabled());
		assertTrue(Midlet.device.vibrateEnabled);
		assertEquals("sound off", ((SelectionBox)field(screen, "mainMenu")).items[1]);
		// The selected stage follows the saved unlocked stage, 4.
		assertEquals((byte)4, field(screen, "selectedStage"));
	}
}
