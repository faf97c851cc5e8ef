/*
 * Drives the balloon pop game through GameHarness reflection. It first plays a whole round by
 * pressing and releasing digit keys, then checks critter rules on instances built directly against
 * the stopped stage. The tests run in name order and share the stage and play screen cached in cs
 * and ps. Test a leaves the round on its results screen, and frozenGame boots and pauses only when
 * nothing has done so, so tests b and c can also run alone.
 */
import static org.junit.Assert.*;

import java.lang.reflect.*;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** Balloon pop (game 2): a round played with the digit keys, then the rules it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BalloonPopTest {
    /**
     * One pixel in the game's 12-bit fixed point, so 200 * PX is x = 200.
     */
    static final int PX = 4096;
    static Object cs, ps;

    static Object get(Object o, String f) throws Exception { return GameHarness.get(o, f); }
    static int i(Object o, String f) throws Exception { return (Integer) get(o, f); }
    static int points() throws Exception { return ((int[]) get(cs, "points"))[0]; }
    /**
     * Runs n frames of one critter by calling its onUpdate directly, with nothing else in the game
     * moving.
     */
    static void update(Object c, int n) throws Exception { while (n-- > 0) GameHarness.call(c, "onUpdate"); }

    static void enterGame() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(2);
        cs = GameHarness.get("CarnivalStage", "instance");
        ps = GameHarness.get("PlayScreen", "instance");
    }

    /** Rules run on a stage nothing ticks: the results screen, else the pause menu. */
    static void frozenGame() throws Exception {
        if (cs == null) { enterGame(); GameHarness.pause(true); }
    }

    /** A new critter of part type state on the target of the given part type. */
    static Object critter(int partType, int state) throws Exception {
        // Takes the first scene target whose part type matches and builds the critter on it with
        // (target, state, 0); returns null when no target matches.
        for (Object t : (Object[]) get(get(cs, "scene"), "targets"))
            if ((Integer) GameHarness.call(t, "getPartType") == partType)
                return GameHarness.type("Critter").getConstructors()[0].newInstance(t, state, 0);
        return null;
    }

    /** A shot landing on c's origin, tested through root as Target.hitTest does. */
    static boolean shoot(Object root, Object c) throws Exception {
        // The path holds only c's origin, so the shot's end lands exactly on the critter.
        Object w = GameHarness.type("Walker").getConstructor(int.class, int[][].class, int.class)
                .newInstance(2, new int[][] {(int[]) GameHarness.call(c, "getOrigin")}, 1);
        boolean hit = (Boolean) GameHarness.call(root, "collidesWith", w);
        // onHit runs whether or not the shot collided, which is why every caller asserts the
        // result.
        GameHarness.call(root, "onHit");
        return hit;
    }

    /** Farther from c than the crosshair drifts once the key is let go. */
    static boolean far(Object c) throws Exception {
        int[] o = c == null ? null : (int[]) GameHarness.call(c, "getOrigin"), t = (int[]) get(ps, "target"), v = (int[]) get(ps, "velocity");
        // Math.hypot works in doubles, so squaring fixed-point distances cannot overflow. The
        // margin is five times the current velocity plus two pixels. A null critter is never far,
        // which ends the wait.
        return c != null && Math.hypot(o[0] - t[0], o[1] - t[1]) > 5 * Math.hypot(v[0], v[1]) + 2 * PX;
    }

    @Test
    public void a_roundPlayedWithDigitKeysScoresAndEndsOnResults() throws Exception {
        enterGame();
        while (GameHarness.screen() == 7) {
            Object[] slots = (Object[]) get(ps, "slots");
            // state is read as the shots left: each shot lowers it by one.
            int d = 0, shots = i(ps, "state");
            while (d < 10 && slots[d] == null) d++;
            // With no critter in a slot or no shots left, the loop sleeps until the round moves
            // on.
            if (d == 10 || shots == 0) { Thread.sleep(50); continue; }
            GameHarness.display().keyPressed(48 + d);      // held while the crosshair heads for critter d
            // Holds the key for at most 120 polls of 20 ms, about 2.4 s, or until the crosshair
            // comes close.
            for (int n = 0; n < 120 && far(slots[d]); n++) Thread.sleep(20);
            GameHarness.display().keyReleased(48 + d);
            // The release fires. The loop waits up to 4 s for state to drop or for the screen to
            // leave 7.
            for (int n = 0; n < 80 && GameHarness.screen() == 7 && i(ps, "state") == shots; n++) Thread.sleep(50);
        }
        GameHarness.waitFor("the results", 5000, () -> GameHarness.at(9));
        assertTrue("a critter was hit", i(get(cs, "scene"), "hits") > 0 && points() > 0);
    }

    @Test
    public void b_crittersClaimAndReleaseSlotsAndGroupsWaitForAllTheirChildren() throws Exception {
        frozenGame();
        Object[] slots = (Object[]) get(ps, "slots");
        Object c = critter(0, 0), other = critter(0, 0);
        GameHarness.call(c, "setItemIndex", 3);                       // item 3 of part type 0: bonus code 17
        GameHarness.call(c, "activateFlag");
        assertEquals("no appear animation", 2, i(c, "state"));
        // Every slot but 6 holds other, so 6 is the only slot c can claim on its next frame.
        for (int k = 0; k < 10; k++) slots[k] = k == 6 ? null : other;
        update(c, 1);
        assertTrue("the free slot is claimed", slots[6] == c && i(c, "slot") == 6);
        GameHarness.call(other, "activateFlag");
        update(other, 1);
        // With all ten slots taken, other gets none and keeps slot -1.
        assertEquals("no free slot", -1, i(other, "slot"));
        int p = points();
        assertTrue(shoot(c, c));
        assertTrue("hit: the slot is released", i(c, "state") == 3 && slots[6] == null && i(c, "slot") == -1);
        // The bonus leaves the points unchanged and starts stage action 7 instead.
        assertTrue("the bonus starts action 7", (Boolean) GameHarness.call(cs, "isActionActive", 7) && points() == p);

        Object g = critter(7, 7);
        GameHarness.call(g, "onInit");
        GameHarness.call(g, "activateFlag");                          // the group and its children appear
        update(g, 10);
        assertTrue(shoot(g, g));
        // Hitting the group itself adds 300.
        assertEquals(p + 300, points());
        for (Object k : (Object[]) get(g, "children")) {
            update(g, 2);
            // Between child hits the group stays in state 3 while each child stands in state 2.
            // Each child is shot through the group's collidesWith at the child's own origin.
            assertTrue("the group waits", i(g, "state") == 3 && i(k, "state") == 2 && shoot(g, k));
        }
        update(g, 1);
        assertEquals("all hit: hidden again", 0, i(g, "state"));

        Object lone = critter(7, 7);                                  // a group whose data gives no children
        // Element 0 of the target's short data is changed in place and restored in finally, so a
        // failed assertion cannot leave it at 0.
        short[] kids = (short[]) GameHarness.call(get(lone, "target"), "getShortData");
        short count = kids[0];
        kids[0] = 0;
        try {
            GameHarness.call(lone, "onInit");
            GameHarness.call(lone, "activateFlag");
            update(lone, 10);
            assertTrue(shoot(lone, lone));
            update(lone, 1);
            assertEquals("no children: hidden once hit", 0, i(lone, "state"));
        } finally {
            kids[0] = count;
        }
    }

    @Test
    public void c_digitSelectsSteersStraightToTheCritterAndFiresWhenSettled() throws Exception {
        frozenGame();
        // lastKey is static, so it is set with a null receiver; tick reads it as the key held, and
        // 0 releases it.
        Field key = GameHarness.type("MainCanvas").getField("lastKey");
        GameHarness.call(cs, "reset");                                 // no action running
        GameHarness.call(ps, "setMode", 5);
        GameHarness.call(ps, "reset");                                 // the crosshair at the centre, (120, 160)
        Object c = critter(0, 4);
        // Same y as the crosshair and 80 px to its right, so a straight path keeps y at 160 px.
        int[] at = {200 * PX, 160 * PX};
        System.arraycopy(at, 0, (int[]) get(c, "offset"), 0, 2);   // a type 4 origin is its offset
        ((Object[]) get(ps, "slots"))[3] = c;
        key.setInt(null, '3');
        for (int k = 0; k < 8; k++) GameHarness.call(ps, "tick");
        assertTrue("selected, no shot while held", i(ps, "selectedIndex") == 3 && i(ps, "state") == 5);
        key.setInt(null, 0);
        // Ticks until the release shot lowers state, at most 200 times.
        for (int n = 0; i(ps, "state") == 5 && n < 200; n++) GameHarness.call(ps, "tick");
        int[] t = (int[]) get(ps, "target"), v = (int[]) get(ps, "velocity");
        assertTrue("fired once settled", i(ps, "state") == 4 && Math.hypot(v[0], v[1]) <= PX / 3);
        assertTrue("moved straight toward it", t[0] > 160 * PX && t[1] == 160 * PX);

        GameHarness.call(cs, "setAction", 7);                          // auto-aim: the digit snaps, release fires
        key.setInt(null, '3');
        GameHarness.call(ps, "tick");
        // Under action 7, a single tick of the digit puts the target exactly on the critter's
        // origin.
        assertArrayEquals(at, (int[]) get(ps, "target"));
        key.setInt(null, 0);
        GameHarness.call(ps, "tick");
        // The next tick, with the key released, fires and takes state from 4 to 3.
        assertEquals(3, i(ps, "state"));
    }
}
