/*
 * Drives the game through the GameHarness helpers to check pausing, the timed demo and the cheat
 * keys. Each test boots from a descriptor: either the shipped one, or a temporary copy from jad
 * with extra key lines appended. It then reads and calls private state by class and field name.
 * The demo test spans two runs. It lets the timer tick, quits, decodes the record the quit wrote
 * to the "demoMode" store, then restarts and expects that value back. The used-up test instead
 * seeds that store with a zero-time record before the game reads it.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseDemoCheatTest {
    /** A descriptor for this run only: the shipped one plus the given lines. */
    private static String jad(String extra) throws Exception {
        // deleteOnExit removes each per-test descriptor when the JVM ends.
        File file = File.createTempFile("carnival", ".jad");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // The extra keys are appended directly after the shipped text, so each caller ends every
        // key with a newline.
        out.write(new String(java.nio.file.Files.readAllBytes(new File(GameHarness.JAD).toPath()), "UTF-8") + extra);
        out.close();
        return file.getPath();
    }

    /**
     * Read afresh on each call because a restart brings up a new timer; until the timer exists
     * this can be null, which the wait before the last assertion checks.
     */
    private static Object demo() throws Exception {
        return GameHarness.get("DemoTimer", "instance");
    }

    @Test
    public void pausedMidletShowsThePauseScreenUntilSoftLeftAndInAGameThePauseMenu() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        org.microemu.MIDletBridge.getMIDletAccess(GameHarness.midlet()).pauseApp();
        Object canvas = GameHarness.get("MainCanvas", "instance");
        // The pause screen appears asynchronously after pauseApp, hence the wait instead of a
        // direct assertion.
        GameHarness.waitFor("the pause screen", 5000, () -> GameHarness.get(canvas, "paused").equals(Boolean.TRUE));
        // Fire must not leave the pause screen; only soft-left resumes.
        GameHarness.press(GameHarness.FIRE);
        assertEquals(Boolean.TRUE, GameHarness.get(canvas, "paused"));
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitFor("the game to resume", 5000, () -> GameHarness.get(canvas, "paused").equals(Boolean.FALSE));
        assertEquals(4, GameHarness.screen());

        GameHarness.toGameChoice();
        GameHarness.play(0);
        Object stage = GameHarness.get("CarnivalStage", "instance");
        org.microemu.MIDletBridge.getMIDletAccess(GameHarness.midlet()).pauseApp();
        // Inside a round the same pause opens the stage's own pause menu, and the canvas pause
        // screen stays off.
        GameHarness.waitFor("the game's pause menu", 5000, () -> GameHarness.get(stage, "active").equals(Boolean.TRUE));
        assertEquals(Boolean.FALSE, GameHarness.get(canvas, "paused"));
    }

    @Test
    public void demoTimeIsShownSavedOnQuitAndReadBackOnTheNextStart() throws Exception {
        // With DemoTime 5 the timer starts at 300000, which is 5 × 60000 ms, as the bounds below
        // expect.
        String demo = jad("DemoMode: ON\nDemoTime: 5\n");
        GameHarness.boot(demo);
        assertEquals(8, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.closePanels();
        assertEquals(Boolean.TRUE, GameHarness.call(demo(), "isDemoActive"));
        // Two ticks 300 ms apart make the timer take off real elapsed time, so the remaining time
        // lands just under 300000 but within 10000 of it.
        GameHarness.call(demo(), "tick");
        Thread.sleep(300);
        GameHarness.call(demo(), "tick");
        long left = ((Long) GameHarness.get(demo(), "timeLeft")).longValue();
        assertTrue(left < 300000 && left > 290000);
        GameHarness.menu(5);
        GameHarness.answer(true);
        assertEquals(9, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.closePanels();
        GameHarness.waitFor("the exit screen", 10000, () -> GameHarness.shown().equals("GameCanvas"));

        // Passing false to openRecordStore requires the store to exist already, so this fails if
        // quitting wrote nothing.
        RecordStore store = RecordStore.openRecordStore("demoMode", false);
        byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        // Record layout: byte 0 is 3, bytes 1 to 4 hold the remaining time big-endian. For
        // example, bytes 00 04 80 58 give 0x00048058 = 295000; the & 0xFF turns byte 0x80, which
        // reads as -128, back into 128.
        assertEquals(5, record.length);
        assertEquals(3, record[0]);
        long saved = ((record[1] & 0xFF) << 24) | ((record[2] & 0xFF) << 16) | ((record[3] & 0xFF) << 8) | (record[4] & 0xFF);
        // The save happens after the last read, so it can only be equal or smaller.
        assertTrue(saved <= left && saved > 290000);

        GameHarness.restart(demo);
        GameHarness.answerSoundPrompt(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the demo timer", 20000, () -> GameHarness.resumed() && demo() != null);
        // Exact equality shows the time is reloaded from the record rather than reset from
        // DemoTime.
        assertEquals(Long.valueOf(saved), GameHarness.get(demo(), "timeLeft"));
    }

    @Test
    public void usedUpDemoRefusesTheGamesAndEndsOnQuit() throws Exception {
        String demo = jad("DemoMode: ON\nDemoTime: 5\n");
        // start and bootStarted are split so the zero-time record is in place before the game
        // reads the store.
        GameHarness.start(demo);
        RecordStore store = RecordStore.openRecordStore("demoMode", true);
        store.addRecord(new byte[] {3, 0, 0, 0, 0}, 0, 5);
        store.closeRecordStore();
        GameHarness.bootStarted();
        GameHarness.closePanels();
        assertEquals(Boolean.TRUE, GameHarness.call(demo(), "isTimeUp"));
        GameHarness.toGameChoice();
        GameHarness.choose(0);
        GameHarness.waitFor("the notice", 5000, () -> GameHarness.panelOpen());
        assertEquals(10, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.closePanels();
        // Once the notice is closed, the game stays on the game choice (screen 5) instead of
        // starting.
        assertEquals(5, GameHarness.screen());
    }

    @Test
    public void withoutTheDemoKeysNoTrialRuns() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        assertEquals(Boolean.FALSE, GameHarness.call(demo(), "isDemoActive"));
        assertEquals(Boolean.FALSE, GameHarness.panelOpen());
    }

    @Test
    public void cheatKeysSetEveryShopSlot() throws Exception {
        GameHarness.boot(jad("CheatMode: ON\n"));
        GameHarness.toGameChoice();
        GameHarness.choose(5);
        GameHarness.waitFor("the ticket shop", 5000, () -> GameHarness.at(12));
        // Key codes 42 and 35 are the MIDP star and pound keys; star marks every slot 1 and pound
        // marks every slot 2.
        GameHarness.press(42);
        for (byte slot : (byte[]) GameHarness.get(GameHarness.player(), "slotData")) {
            assertEquals(1, slot);
        }
        GameHarness.press(35);
        for (byte slot : (byte[]) GameHarness.get(GameHarness.player(), "slotData")) {
            assertEquals(2, slot);
        }
    }
}
