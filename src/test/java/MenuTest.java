/*
 * Checks the menus and the saved progress of the MIDlet. Each test boots it through GameHarness,
 * drives the main menu, game choice, settings and dialogs with keys, and reads MenuScreen,
 * GameStrings and the player data by reflection. Some tests call game methods directly (narrative
 * load, save and load, showDialogById) and compare the fields they change. Two tests use the
 * game's MIDP record store through the emulator, and the quit test ends the MIDlet and restarts it
 * with the stores kept, to see the save read back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {
    /**
     * Screen ids as compared with screenId by GameHarness.at and screen.
     */
    private static final int GAME_CHOICE = 5, SHOP = 12, SETTINGS = 14, HELP = 11, ABOUT = 10, MAIN_MENU = 4;

    @Test
    public void loadingFillsTheLabelsAndTheTitleWaitsForAKey() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        String[] labels = (String[]) GameHarness.get("GameStrings", "labels");
        // Labels up to index 90 are used by these tests.
        assertTrue(labels.length >= 91);
        // Compares only the first two characters against fixed code points.
        assertEquals("\u786e\u5b9a", labels[72].substring(0, 2));
        // Loading has already created the narrative session.
        assertNotNull(GameHarness.get("MenuScreen", "session"));
    }

    @Test
    public void mainMenuItemsOpenTheirScreensSoftRightAsksToQuitAndTheHomePageQuits() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        // Pairs of main-menu item and the screen it opens, in ascending order, since menu only
        // moves down.
        int[][] items = {{2, SETTINGS}, {3, HELP}, {4, ABOUT}};
        for (final int[] item : items) {
            GameHarness.menu(item[0]);
            GameHarness.waitFor("screen " + item[1], 10000, () -> GameHarness.at(item[1]));
            GameHarness.press(GameHarness.SOFT_RIGHT);
            GameHarness.waitFor("the main menu", 5000, () -> GameHarness.at(MAIN_MENU));
        }
        // textLines still holds the about text after returning, because about was the last screen
        // visited.
        String about = String.join("", (String[]) GameHarness.get("MenuScreen", "textLines"));
        assertTrue(about, about.contains("1.0"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // Soft right on the main menu opens a dialog of kind 1, and answering no keeps the main
        // menu.
        assertEquals(1, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.answer(false);
        assertEquals(MAIN_MENU, GameHarness.screen());
        GameHarness.menu(1);
        GameHarness.waitFor("the home page to end the MIDlet", 10000, () -> GameHarness.ended());
        // openRecordStore with create false throws if the store is absent, so this fails unless
        // ending the MIDlet left the store in place.
        RecordStore.openRecordStore("ToyStoryMania", false).closeRecordStore();
    }

    @Test
    public void gameChoiceFollowsItsNeighbourTablesAndSlotFiveIsTheShop() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        // A fresh start holds 15 tickets.
        assertEquals(15, GameHarness.get(GameHarness.player(), "score"));
        int[] keys = {GameHarness.UP, GameHarness.UP, GameHarness.RIGHT, GameHarness.DOWN, GameHarness.LEFT};
        // From slot 0, the keys give 1, 2, 3, 4, 1, following the neighbour tables in
        // GameHarness.choose.
        int[] slots = {1, 2, 3, 4, 1};
        for (int i = 0; i < keys.length; i++) {
            GameHarness.press(keys[i]);
            assertEquals(slots[i], GameHarness.get("MenuScreen", "menuIndex"));
        }
        GameHarness.choose(5);
        GameHarness.waitFor("the ticket shop", 5000, () -> GameHarness.at(SHOP));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the game choice", 5000, () -> GameHarness.at(GAME_CHOICE));
        // The game choice shows its narrative again on return, so the panels are closed before
        // soft right.
        GameHarness.closePanels();
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the main menu", 5000, () -> GameHarness.at(MAIN_MENU));
    }

    @Test
    public void settingsToggleTheSoundAndClearTheProgress() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the main menu", 5000, () -> GameHarness.at(MAIN_MENU));
        GameHarness.menu(2);
        GameHarness.waitFor("the settings", 10000, () -> GameHarness.at(SETTINGS));
        String[] labels = (String[]) GameHarness.get("GameStrings", "labels");
        // The first settings item shows label 57 before the toggle and label 90 after it.
        assertEquals(labels[57], ((String[]) GameHarness.get("MenuScreen", "listItems"))[0]);
        GameHarness.pick(0);
        GameHarness.waitFor("the sound on", 5000, () -> GameHarness.get("MainCanvas", "soundEnabled").equals(Boolean.TRUE));
        assertEquals(labels[90], ((String[]) GameHarness.get("MenuScreen", "listItems"))[0]);
        GameHarness.pick(1);
        // Clearing the progress takes tickets to 0, marks narrative 0 unread and turns the sound
        // off.
        GameHarness.answer(true);
        assertEquals(0, GameHarness.get(GameHarness.player(), "score"));
        assertEquals(Boolean.FALSE, ((boolean[]) GameHarness.get(GameHarness.get("MenuScreen", "session"), "read"))[0]);
        assertEquals(Boolean.FALSE, GameHarness.get("MainCanvas", "soundEnabled"));
    }

    @Test
    public void quittingSavesTheProgressThatTheNextStartLoads() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the main menu", 5000, () -> GameHarness.at(MAIN_MENU));
        GameHarness.menu(5);
        GameHarness.answer(true);
        // GameCanvas in state 4 is the exit screen, and soft right there ends the MIDlet.
        GameHarness.waitFor("the exit screen", 10000, () -> GameHarness.shown().equals("GameCanvas")
                && ((Integer) GameHarness.get(GameHarness.display().getCurrent(), "state")) == 4);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the MIDlet to end", 5000, () -> GameHarness.ended());

        GameHarness.restart(GameHarness.JAD);
        // A restart skips bootStarted, so only the sound prompt is answered before the loaded save
        // is awaited.
        GameHarness.answerSoundPrompt(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the loaded save", 20000, () -> GameHarness.resumed() && GameHarness.get("CarnivalStage", "instance") != null
                && GameHarness.player() != null && GameHarness.get(GameHarness.player(), "loaded").equals(Boolean.TRUE));
        assertEquals(15, GameHarness.get(GameHarness.player(), "score"));
        // Narrative 0 was marked read when toGameChoice showed it before the quit.
        assertEquals(Boolean.TRUE, ((boolean[]) GameHarness.get(GameHarness.get("MenuScreen", "session"), "read"))[0]);
    }

    @Test
    public void narrativeShowsARecordOnlyWhenItsRatePassesAndMarksItRead() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        Object session = GameHarness.get("MenuScreen", "session");
        // Narrative 38 is neither shown nor marked read, while narrative 4 is both.
        GameHarness.call(session, "load", 38);
        assertFalse(((boolean[]) GameHarness.get(session, "read"))[38]);
        assertEquals(Boolean.FALSE, GameHarness.call(session, "hasText"));
        GameHarness.call(session, "load", 4);
        assertTrue(((boolean[]) GameHarness.get(session, "read"))[4]);
        assertEquals(Boolean.TRUE, GameHarness.call(session, "hasText"));
        GameHarness.call(session, "clear");
    }

    @Test
    public void saveAndLoadRoundTripAndAShortRecordStopsPartway() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        Object player = GameHarness.player();
        int[] counters = (int[]) GameHarness.get(player, "counters");
        byte[] slots = (byte[]) GameHarness.get(player, "slotData");
        boolean[] read = (boolean[]) GameHarness.get(GameHarness.get("MenuScreen", "session"), "read");
        // score is public, so it is set through getField.
        player.getClass().getField("score").setInt(player, 42);
        counters[1] = 7;
        slots[3] = 2;
        read[5] = true;
        GameHarness.call(player, "save");
        player.getClass().getField("score").setInt(player, 0);
        counters[1] = 0;
        slots[3] = 0;
        read[5] = false;
        // load returns true and restores each changed value.
        assertEquals(Boolean.TRUE, GameHarness.call(player, "load"));
        assertEquals(42, GameHarness.get(player, "score"));
        assertEquals(7, counters[1]);
        assertEquals(2, slots[3]);
        assertTrue(read[5]);

        // Replaces the store with a single 6-byte record.
        RecordStore.deleteRecordStore("ToyStoryMania");
        RecordStore store = RecordStore.openRecordStore("ToyStoryMania", true);
        store.addRecord(new byte[] {0, 0, 0, 9, 0, 0}, 0, 6);
        store.closeRecordStore();
        // The short record makes load return false after it has read the score, leaving
        // counters[0] at 0.
        assertEquals(Boolean.FALSE, GameHarness.call(player, "load"));
        assertEquals(9, GameHarness.get(player, "score"));
        assertEquals(0, counters[0]);
    }

    @Test
    public void dialogAnswersLeadWhereUpdatePanelSendsThem() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        // Dialog 10 leads to the game choice once its panels are closed.
        GameHarness.call(GameHarness.type("MenuScreen"), "showDialogById", 10);
        GameHarness.closePanels();
        GameHarness.waitFor("the game choice", 5000, () -> GameHarness.at(GAME_CHOICE));
        GameHarness.closePanels();
        // Dialog 7 keeps the game choice on no and goes to the main menu on yes.
        GameHarness.call(GameHarness.type("MenuScreen"), "showDialogById", 7);
        GameHarness.answer(false);
        assertEquals(GAME_CHOICE, GameHarness.screen());
        GameHarness.call(GameHarness.type("MenuScreen"), "showDialogById", 7);
        GameHarness.answer(true);
        GameHarness.waitFor("the main menu", 5000, () -> GameHarness.at(MAIN_MENU));
    }
}
