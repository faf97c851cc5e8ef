/*
 * Plays ring toss (game 1) through the harness, aiming real key presses from the stage's reflected
 * state. Positions are 4096-scaled fixed point, so every distance is divided by 4096 before
 * comparing. aimAndThrow waits until the swinging aim points at a figure in state 2. It then holds
 * fire until the throw's target point reaches that figure, and releases. The last test pauses the
 * stage so it can set a figure's state and hits by hand, then unpauses to watch the figure turn
 * and score.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Ring toss (game 1): a round thrown with the keys to the results, and the rules it rests on. */
public class RingTossTest {
    static Object get(Object o, String f) throws Exception { return GameHarness.get(o, f); }

    static Object stage() throws Exception { return GameHarness.get("CarnivalStage", "instance"); }

    static int num(Object o, String f) throws Exception { return ((Number) get(o, f)).intValue(); }

    /**
     * Element 0 holds the round's score.
     */
    static int points() throws Exception { return ((int[]) get(stage(), "points"))[0]; }

    /**
     * Flattens every target's parts in target order, so get(0) is the first part of the first
     * target.
     */
    static List<Object> parts() throws Exception {
        List<Object> all = new ArrayList<Object>();
        for (Object t : (Object[]) get(get(stage(), "scene"), "targets"))
            for (Object p : (Object[]) get(t, "parts")) all.add(p);
        return all;
    }

    /** Where a ring must land to take a standing figure: its hole, less its hit height. */
    static double[] hitPoint(Object hopper) throws Exception {
        // Worked example: position (409600, 819200), hole (0, 40960) and height 81920 give (100,
        // 190). That is x = 409600 / 4096, and y = (819200 + 40960 - 81920) / 4096.
        Object target = get(hopper, "target"), data = get(stage(), "levelData");
        int[] pos = (int[]) get(target, "position");
        int[] hole = ((int[][][]) get(data, "triggerPoints"))[num(target, "typeId")][num(hopper, "partIndex")];
        int h = ((int[][]) get(data, "hitBoxes"))[num(hopper, "stateIndex")][3];
        return new double[] {(pos[0] + hole[0]) / 4096.0, (pos[1] + hole[1] - h) / 4096.0};
    }

    /** Waits for the swing to point at a standing figure, then holds fire until the arc reaches it. */
    static void aimAndThrow(Object aim) throws Exception {
        int[] o = (int[]) get(aim, "position");
        // Polls every 3 ms for at most 4 s.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(3)) {
            int[] v = (int[]) get(aim, "currentVector");
            for (Object h : parts()) {
                double[] p = hitPoint(h);
                double dx = p[0] - o[0] / 4096.0, dy = p[1] - o[1] / 4096.0;
                // atan2(dx, -dy) measures from straight up because screen y grows downward. A part
                // qualifies only in state 2 and when the aim vector lies within 0.02 rad of it.
                if (num(h, "state") != 2 || Math.abs(Math.atan2(dx, -dy) - Math.atan2(v[0], -v[1])) > 0.02) continue;
                GameHarness.display().keyPressed(-5);
                // While the key is held the aim's target point moves outward. Release once its
                // distance from the origin is within 4 px of the figure's distance, or after 3 s.
                for (long stop = System.currentTimeMillis() + 3000; System.currentTimeMillis() < stop; Thread.sleep(2)) {
                    int[] t = (int[]) get(aim, "target");
                    if (Math.hypot(t[0] - o[0], t[1] - o[1]) / 4096.0 >= Math.hypot(dx, dy) - 4) break;
                }
                GameHarness.display().keyReleased(-5);
                // Gives the throw time to begin before the next poll.
                Thread.sleep(150);
                return;
            }
        }
        // If nothing lines up within 4 s, a plain fire press still spends a ring, so the loop in
        // the test still ends.
        GameHarness.press(GameHarness.FIRE);
    }

    /**
     * Returns the stage's controller, which the tests treat as the aim.
     */
    static Object startRound() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(1);
        return get(stage(), "controller");
    }

    @Test
    public void ringsThrownWithTheKeysHitFiguresAndTheRoundEndsOnTheResults() throws Exception {
        Object aim = startRound();
        while (num(aim, "state") > 0) aimAndThrow(aim);
        GameHarness.waitFor("the results", 20000, () -> GameHarness.at(9));
        Object scene = get(stage(), "scene");
        assertEquals(15, num(scene, "shots"));
        // With 100 points per kind 0 figure, as the last test shows, at least 3 hits give at least
        // 300.
        assertTrue(num(scene, "hits") >= 3);
        assertTrue(points() >= 300);
    }

    @Test
    public void aimSwingsWithinItsArcAndPowerBouncesBetweenItsBounds() throws Exception {
        Object aim = startRound();
        // Both bounds start at 0, so the sampled swing must cross 0 to give exactly -46 and 46.
        int lo = 0, hi = 0;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            lo = Math.min(lo, num(aim, "swingAngle"));
            hi = Math.max(hi, num(aim, "swingAngle"));
        }
        assertEquals("-46 46", lo + " " + hi);
        // afterMax tracks the lowest power seen after power first reaches max. Any drop below max
        // proves the power bounces back instead of sticking.
        int min = num(aim, "minPower"), max = num(aim, "maxPower"), seenMax = 0, afterMax = max;
        GameHarness.display().keyPressed(-5);
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            int p = num(aim, "power");
            assertTrue(p >= min && p <= max);
            seenMax = Math.max(seenMax, p);
            if (seenMax == max) afterMax = Math.min(afterMax, p);
        }
        GameHarness.display().keyReleased(-5);
        assertEquals(max, seenMax);
        assertTrue(afterMax < max);
        // Releasing fire moves the aim into state 14, the throw.
        GameHarness.waitFor("the throw", 2000, () -> num(aim, "state") == 14);
    }

    @Test
    public void twoHitFigureCountsDownTurnsIntoKindTwoAndBackAndAFallingFigureHoldsTheRoundOpen() throws Exception {
        Object aim = startRound();
        // Pausing lets the test set states and hits without the running stage overwriting them.
        GameHarness.pause(true);
        Object h = parts().get(0);
        assertEquals(0, num(h, "stateIndex"));
        // Item 2 makes a two-hit figure: it starts at 2 hits left and shows frame 2, then frame 3
        // after one hit.
        GameHarness.call(h, "setItemIndex", 2);
        GameHarness.call(h, "setState", 2);
        assertEquals(2, num(h, "hitsLeft"));
        assertEquals(2, num(get(h, "sprite"), "frameIdx"));
        GameHarness.call(h, "onHit");
        assertEquals(1, num(h, "hitsLeft"));
        GameHarness.call(h, "setState", 2);
        assertEquals(3, num(get(h, "sprite"), "frameIdx"));
        GameHarness.call(h, "onHit");
        // The second hit finishes the figure and leaves a special active in the scene.
        assertEquals(true, get(h, "finished"));
        assertEquals(true, GameHarness.call(get(stage(), "scene"), "hasActiveSpecial"));
        GameHarness.pause(false);
        GameHarness.waitFor("kind 2", 10000, () -> num(h, "stateIndex") == 2);
        assertEquals(500, points());
        GameHarness.pause(true);
        GameHarness.call(h, "setState", 2);
        GameHarness.call(h, "onHit");
        GameHarness.pause(false);
        GameHarness.waitFor("kind 0 again", 10000, () -> num(h, "stateIndex") == 0);
        int points = points();
        // After the figure turns back to kind 0, the score is either of these two totals.
        assertTrue(points == 900 || points == 1300);
        // With no ring left, the last figure taken still falls and scores before the round ends.
        GameHarness.pause(true);
        // Mode 0 leaves no ring. The figure hit next still falls and adds its 100 before the
        // results appear.
        GameHarness.call(aim, "setMode", 0);
        GameHarness.call(h, "setItemIndex", 0);
        GameHarness.call(h, "setState", 2);
        GameHarness.call(h, "onHit");
        GameHarness.pause(false);
        GameHarness.waitFor("the results", 20000, () -> GameHarness.at(9));
        assertEquals(points + 100, points());
    }
}
