/*
 * Checks the opening sound prompt: soft-right starts the game on MainCanvas with music off, and
 * soft-left starts it with music and sound on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void softRightSilencesAndHandsOverToTheGameCanvas() throws Exception {
        GameHarness.start(GameHarness.JAD);
        GameHarness.answerSoundPrompt(GameHarness.SOFT_RIGHT);
        // The hand-over to MainCanvas happens asynchronously after the answer, so the test waits
        // up to 15 s.
        GameHarness.waitFor("the game canvas", 15000, () -> GameHarness.shown().equals("MainCanvas"));
        assertEquals(Boolean.FALSE, GameHarness.get("MMMMMMMIDlet", "useCanvas"));
        assertEquals(Boolean.FALSE, GameHarness.get("GameCanvas", "musicPlaying"));
    }

    @Test
    public void softLeftTurnsTheMusicOn() throws Exception {
        GameHarness.start(GameHarness.JAD);
        GameHarness.answerSoundPrompt(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("the game canvas", 15000, () -> GameHarness.shown().equals("MainCanvas"));
        assertEquals(Boolean.TRUE, GameHarness.get("GameCanvas", "musicPlaying"));
        assertEquals(Boolean.TRUE, GameHarness.get("MainCanvas", "soundEnabled"));
    }
}
