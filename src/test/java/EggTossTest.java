/*
 * Plays the first carnival game (game 0) through the emulated MIDlet. Each test boots from a JAD,
 * walks the menus with key presses, and checks stage fields read by reflection through
 * GameHarness. The small helpers read fields and array elements by name. hold keeps a key down
 * until a condition is met, and hitOpen polls the scene for a suitable open part, walks under it
 * and charges a throw. The last test boots from a copy of the JAD with a cheat line added, pauses
 * the round, and calls game methods directly to check carriages, scoring, stars and the clock.
 */
import static org.junit.Assert.*;

import java.lang.reflect.*;
import java.nio.file.*;

import org.junit.Test;

/** Egg toss (game 0), played through the MIDlet's keys. */
public class EggTossTest {
    /**
     * Reads the stage's static instance again on every call instead of caching it.
     */
    static Object cs() throws Exception { return GameHarness.get("CarnivalStage", "instance"); }
    static Object f(Object o, String n) throws Exception { return GameHarness.get(o, n); }
    /**
     * Works for any Number field; a long is truncated to int.
     */
    static int i(Object o, String n) throws Exception { return ((Number) f(o, n)).intValue(); }
    /**
     * Goes through java.lang.reflect.Array, so elements of primitive arrays come back boxed.
     */
    static Object at(Object o, String n, int k) throws Exception { return Array.get(f(o, n), k); }

    /**
     * Polls done every 2 ms and fails the test if it has not held within 8 seconds; the key is
     * released only after done holds.
     */
    static void hold(int key, GameHarness.Condition done) throws Exception {
        GameHarness.display().keyPressed(key);
        for (long end = System.currentTimeMillis() + 8000; !done.holds(); Thread.sleep(2))
            assertTrue(System.currentTimeMillis() < end);
        GameHarness.display().keyReleased(key);
    }

    /** Walks the thrower under an open part of target t (a bonus or not) and throws an egg at it. */
    static void hitOpen(int t, boolean bonus) throws Exception {
        // Holds the found part in a one-element array, because a lambda can only capture
        // effectively final locals.
        Object[] p = new Object[1];
        // Holds the controller's own array, so later reads see in-place updates; its values are
        // fixed point with 12 fraction bits.
        int[] pos = (int[]) f(f(cs(), "controller"), "pos");
        // Keeps the last matching part, which must be open (state 2) and have a frame matching
        // bonus (codes 10 and up). Its timer must exceed 40 plus the distance in pixels divided by
        // 8; for example, a part 400 px away needs a timer above 90.
        GameHarness.waitFor("an open part", 10000, () -> {     // open for the walk, the charge and the flight
            for (Object q : (Object[]) f(at(f(cs(), "scene"), "targets", t), "parts"))
                if (i(q, "carriageState") == 2 && (int) GameHarness.call(q, "getCurrentFrame") >= 10 == bonus
                    && i(q, "timer") > 40 + Math.abs(((int[]) GameHarness.call(q, "getPosition"))[0] - pos[0]) / 8 / 4096) p[0] = q;
            return p[0] != null;
        });
        int[] xy = (int[]) GameHarness.call(p[0], "getPosition");
        // The shift by 12 turns fixed point into pixels.
        int x = xy[0] >> 12, y = xy[1] >> 12;
        // Walks only if the thrower is more than 8 px off, re-reading pos each poll until it is
        // within 8 px.
        if (Math.abs((pos[0] >> 12) - x) > 8) hold((pos[0] >> 12) > x ? GameHarness.LEFT : GameHarness.RIGHT, () -> Math.abs((pos[0] >> 12) - x) <= 8);
        // Fire is held until 320 minus the charge in pixels falls to within 10 px below the part;
        // for a part at y 100, that means a charge of 210 px or more. Releasing the key lets the
        // throw go.
        hold(GameHarness.FIRE, () -> 320 - (i(f(cs(), "controller"), "charge") >> 12) <= y + 10);
        // Gives the throw time to start before the caller goes on.
        Thread.sleep(100);
    }

    @Test
    public void cardSpendsATicketAndLoadsTheBriefing() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.choose(0);
        GameHarness.waitFor("the game card", 10000, () -> GameHarness.at(6));
        // The player's score field counts tickets.
        int tickets = i(GameHarness.player(), "score");
        // Keeps pressing fire until the screen leaves the card.
        GameHarness.waitFor("the loading", 10000, () -> { GameHarness.press(GameHarness.FIRE); return GameHarness.screen() != 6; });
        // The briefing is screen 7 with a panel open.
        GameHarness.waitFor("the briefing", 20000, () -> GameHarness.at(7) && GameHarness.panelOpen());
        assertEquals(tickets - 1, i(GameHarness.player(), "score"));
        assertEquals(0, i(GameHarness.type("CarnivalStage"), "level"));
    }

    @Test
    public void eggsHitScoreStartTheBonusAndTheRoundEndsWithTheShots() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(0);
        Object c = f(cs(), "controller");
        // The same array the stage keeps, so later reads see the scores as they change.
        int[] points = (int[]) f(cs(), "points");
        hitOpen(0, true);
        GameHarness.waitFor("the bonus: three eggs", 5000, () -> i(cs(), "action") == 5);
        // The bonus hit itself scores nothing.
        assertEquals(0, points[0]);
        // state counts the eggs left.
        int shots = i(c, "state");
        hitOpen(0, false);
        // While the bonus runs, one throw takes three eggs from state.
        assertEquals(shots - 3, i(c, "state"));
        GameHarness.waitFor("the points", 5000, () -> points[0] > 0 && ((java.util.Vector) f(cs(), "actors")).size() > 0);
        // Both the bonus hit and the plain hit count.
        assertEquals(2, i(f(cs(), "scene"), "hits"));
        // Each fire press on the round throws another egg, until the eggs run out and the results
        // (screen 9) open.
        GameHarness.waitFor("the results", 30000, () -> { if (GameHarness.at(7)) GameHarness.press(GameHarness.FIRE); return GameHarness.at(9); });
        assertEquals(0, i(c, "state"));
        assertEquals(0, ((java.util.Vector) f(f(cs(), "scene"), "flying")).size());   // landed eggs are gone
    }

    /** Answers yes to the open dialog and waits for screen to. */
    static void yes(int to) throws Exception {
        // Presses only while no choice has been made and the dialog is open: fire when yes is
        // selected, otherwise up to move the selection.
        GameHarness.waitFor("screen " + to, 20000, () -> {
            if ((Integer) GameHarness.get("MenuScreen", "chosenChoice") == -1 && GameHarness.panelOpen())
                GameHarness.press((Boolean) GameHarness.get("MenuScreen", "dialogChoiceYes") ? GameHarness.FIRE : GameHarness.UP);
            return GameHarness.at(to);
        });
    }

    @Test
    public void pauseMenuResumesTogglesSoundShowsHelpAndLeaves() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(0);
        GameHarness.pause(true);
        // The check at 92 relies on the same array being updated in place once item 1 is picked.
        String[] items = (String[]) GameHarness.get("MenuScreen", "listItems");
        String label = items[1];
        Object sound = GameHarness.get("MainCanvas", "soundEnabled");
        GameHarness.pick(1);
        GameHarness.waitFor("the new label", 5000, () -> !label.equals(items[1]));
        assertNotEquals(sound, GameHarness.get("MainCanvas", "soundEnabled"));
        GameHarness.pick(2);
        GameHarness.waitFor("the help", 5000, () -> GameHarness.at(11));
        // Soft right leaves the help; back on screen 7, an active stage means the pause menu is
        // open again.
        GameHarness.waitFor("the menu again", 9000, () -> {
            if (GameHarness.screen() == 11) GameHarness.press(GameHarness.SOFT_RIGHT);
            return GameHarness.screen() == 7 && (Boolean) f(cs(), "active");
        });
        GameHarness.pick(0);
        GameHarness.waitFor("the round", 5000, () -> !(Boolean) f(cs(), "active"));
        GameHarness.pause(true);
        // Item 3 leads through a yes answer to the game choice (screen 5), where closePanels
        // passes the narrative before the next round.
        GameHarness.pick(3);
        yes(5);
        GameHarness.closePanels();
        GameHarness.play(0);
        GameHarness.pause(true);
        // Item 4 leads through a yes answer to the main menu.
        GameHarness.pick(4);
        yes(4);
    }

    /**
     * Steps the part's update up to 20 times until it reaches state to, and returns the state it
     * ended in, so a part that never gets there shows where it stopped.
     */
    static int st(Object p, int to) throws Exception {
        for (int k = 0; k < 20 && i(p, "carriageState") != to; k++) GameHarness.call(p, "onUpdate");
        return i(p, "carriageState");
    }

    @Test
    public void carriagesTrackHitsStarsAndTheClock() throws Exception {
        String jad = "target/egg-cheat.jad";
        // Writes a copy of the JAD under target with the cheat property added.
        Files.write(Paths.get(jad), (new String(Files.readAllBytes(Paths.get(GameHarness.JAD))) + "CheatMode: ON\n").getBytes());
        GameHarness.boot(jad);
        GameHarness.toGameChoice();
        GameHarness.play(0);
        // Key code 35 is the pound key in MIDP.
        GameHarness.press(35);                        // cheat key: round 2, a row (cost 9) and a belt (cost 7)
        GameHarness.waitFor("round 2", 20000, () -> GameHarness.at(7) && GameHarness.panelOpen());
        GameHarness.closePanels();
        GameHarness.pause(true);             // the round stands still under the menu
        Object scene = f(cs(), "scene"), row = at(scene, "targets", 0), belt = at(scene, "targets", 1);
        // The belt runs 0.5 px a frame round (0,0)-(100,0) from (70,180): 150 px along is x 120.
        GameHarness.set(belt, "phase", (150 << 12) - 2048);
        GameHarness.call(belt, "moveAlongTrack");
        assertEquals("2048 150 120 180", f(belt, "drift") + " " + (i(belt, "phase") >> 12) + " "
            + ((int) at(belt, "position", 0) >> 12) + " " + ((int) at(belt, "position", 1) >> 12));
        // Hidden 0, opening 1, open 2 (hit only then), closing 4; a cost 7 part opens no more
        // after three hits on its target, and five hits close the belt and hand the round on.
        Object p = at(belt, "parts", 0), q = at(row, "parts", 1);
        GameHarness.call(p, "deactivate");
        GameHarness.set(belt, "hits", 3);
        GameHarness.call(p, "activate");
        // With three hits on the belt, activating does not open the part, and it stays at 0.
        String s = "" + st(p, 0);
        GameHarness.set(belt, "hits", 0);
        GameHarness.call(p, "activate");
        // With the hits back at 0, the part goes to 1 and then reaches 2.
        s += i(p, "carriageState") + "" + st(p, 2);
        GameHarness.set(row, "inactive", false);
        GameHarness.set(belt, "hits", 5);
        GameHarness.call(belt, "moveAlongTrack");
        // The expected text reads: closing (4), belt hits reset to 0, belt still active, row now
        // inactive, and the part back at 0.
        s += i(p, "carriageState") + " " + f(belt, "hits") + f(belt, "inactive") + f(row, "inactive") + st(p, 0);
        assertEquals("0124 0falsetrue0", s);
        // The scene counts each shot, and a hit on the open part the egg lands on (100, 100).
        Object egg = GameHarness.type("Walker").getConstructor(int.class, int[][].class, int.class)
            .newInstance(0, new int[][] {{100 << 12, 100 << 12}}, 1);
        // Cycles the part to hidden and then open, so the hit lands while it is open.
        GameHarness.call(q, "deactivate");
        st(q, 0);
        GameHarness.call(q, "activate");
        st(q, 2);
        int[] points = (int[]) f(cs(), "points");
        // Frame codes below 10 score (code + 1) * 100, so code 3 adds 400; bonus codes add
        // nothing.
        int code = (int) GameHarness.call(q, "getCurrentFrame"), sum = points[0] + (code < 10 ? (code + 1) * 100 : 0);
        GameHarness.call(scene, "hit", egg);
        GameHarness.call(scene, "hit", egg);            // the part is closing now: a miss
        // Two shots and one hit; the egg is done and the part is closing.
        assertEquals("2 1 1 true 4 " + sum, f(scene, "shots") + " " + f(scene, "hits") + " " + f(row, "hits")
            + " " + f(egg, "done") + " " + f(q, "carriageState") + " " + points[0]);
        // Stars of round 2 (800 points, 30 %): 1 at the target, 2 at 1.5 times, 3 at twice, 0 below.
        Object data = f(cs(), "levelData");
        // 3 hits out of 10 shots is 30 %.
        GameHarness.set(scene, "shots", 10);
        GameHarness.set(scene, "hits", 3);
        s = "";
        for (int n : new int[] {799, 800, 1199, 1200, 1600}) {
            points[0] = n;
            // Gives 0, 1, 1, 2 and 3 for 799, 800, 1199, 1200 and 1600.
            s += GameHarness.call(data, "getStarRating", n);
        }
        GameHarness.set(scene, "hits", 2);              // 20 % is below the par
        assertEquals("011230", s + GameHarness.call(data, "getStarRating", 1600));
        // A throw let go with the gauge back at 0 costs its egg and throws nothing.
        Object c = f(cs(), "controller");
        int n = i(c, "state");
        GameHarness.set(c, "charge", 0);
        // Fires at the controller's current target with no charge.
        GameHarness.call(c, "fire", f(c, "target"));
        assertEquals(n - 1, i(c, "state"));
        // Time up: the round pauses with shots left, and the results open.
        GameHarness.set(f(cs(), "clock"), "remaining", 0L);
        // Item 0 resumes the round, and the empty clock then ends it.
        GameHarness.pick(0);
        GameHarness.waitFor("the results", 5000, () -> GameHarness.at(9));
        // Eggs are still left when time runs out.
        assertTrue(i(c, "state") > 0);
    }
}
