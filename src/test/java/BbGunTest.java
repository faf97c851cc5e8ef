/*
 * Plays the first level of the BB gun game through GameHarness. The tests check the score-tier
 * lookup and a part's hit radius, then the special drop and bonus set off by a kind 0 hit, and
 * finally shoot out the whole round with key presses. All tests share the one game booted by
 * enterGame and run in name order, and the last one leaves the game on its results screen.
 */
import static org.junit.Assert.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Game 3 (BB gun), level 1: parts, specials, and a round shot out to the results. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BbGunTest {
    @BeforeClass
    public static void enterGame() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(3);
    }

    static Object stage() throws Exception { return GameHarness.get("CarnivalStage", "instance"); }
    static int i(Object o, String f) throws Exception { return ((Integer) GameHarness.get(o, f)).intValue(); }
    static Object[] parts(int device) throws Exception {
        return (Object[]) GameHarness.get(((Object[]) GameHarness.get(GameHarness.get("Stage", "instance"), "targets"))[device], "parts");
    }
    /**
     * A part counts as up while isBlocked returns true.
     */
    static boolean up(Object part) throws Exception { return ((Boolean) GameHarness.call(part, "isBlocked")).booleanValue(); }
    /**
     * Returns the first up part on the device: one showing any frame when code is negative, else
     * only one showing that frame code.
     */
    static Object upPart(int device, int code) throws Exception {
        for (Object p : parts(device))
            if (up(p) && (code < 0 || ((Integer) GameHarness.call(p, "getCurrentFrame")).intValue() == code)) return p;
        return null;
    }

    @Test
    public void a_everyScoreCodeHasATierAndTheHitRadiusFollowsTheValue() throws Throwable {
        Class st = GameHarness.type("ScrollingTarget");
        Method m = st.getDeclaredMethod("lookupFrame", int.class, int.class);
        m.setAccessible(true);
        // lookupFrame is private and static, so it is called through a method handle with no
        // receiver.
        MethodHandle tier = MethodHandles.lookup().unreflect(m);
        assertEquals(3, ((Number) tier.invoke(0, 3)).intValue());
        assertEquals(2, ((Number) tier.invoke(13, 3)).intValue());   // bonus 13 reads row 1
        assertEquals(3, ((Number) tier.invoke(26, 5)).intValue());   // bonus 26 reads row 2
        // Every code in every row of the level's flags is looked up for values 0 to 5; an index
        // past the table would throw and fail the test.
        for (byte[] row : (byte[][]) GameHarness.get(GameHarness.get(stage(), "levelData"), "flags"))
            for (byte code : row)
                for (int v = 0; v <= 5; v++) tier.invoke((int) code, v);   // no code past the table

        GameHarness.waitFor("a kind 0 part up", 10000, () -> upPart(0, -1) != null);
        GameHarness.pause(true);
        Object p = upPart(0, -1);
        int[] at = (int[]) GameHarness.call(p, "getFramePosition", GameHarness.get(p, "state"));
        // thresholds is indexed by the part's value.
        int r = ((byte[]) GameHarness.get(st, "thresholds"))[i(p, "value")] + 5;   // + half a BB
        // d = r - 1 must hit and d = r must miss, so the radius bound is strict.
        for (int d = r - 1; d <= r; d++) {
            // The BB's only path point lies d px below the frame position.
            int[][] end = {{at[0], at[1] + (d << 12)}};
            Object bb = GameHarness.type("Walker").getConstructor(int.class, int[][].class, int.class).newInstance(3, end, 1);
            assertEquals("BB at " + d + ", radius " + r, d < r, GameHarness.call(p, "collidesWith", bb));
        }
        GameHarness.pause(false);
    }

    @Test
    public void b_kindZeroHitDropsASpecialWhoseHitTakesEveryPartUp() throws Exception {
        GameHarness.Condition ready = () -> (upPart(1, 13) != null || upPart(3, 13) != null) && upPart(0, -1) != null;
        // The parts can change between the last poll and the pause, so the condition is checked
        // again once paused, with up to five tries.
        for (int t = 0; t < 5; t++) {   // still up once paused
            GameHarness.waitFor("a bonus and a kind 0 part", 20000, ready);
            GameHarness.pause(true);
            if (ready.holds()) break;
            GameHarness.pause(false);
        }
        Object src = upPart(0, -1);
        int[] points = (int[]) GameHarness.get(stage(), "points");
        int before = points[0];
        // Target 6 holds the timer, whose sprite rests finished until a hit restarts it.
        Object timer = GameHarness.get(((Object[]) GameHarness.get(GameHarness.get("Stage", "instance"), "targets"))[6], "sprite");
        assertEquals(Boolean.TRUE, GameHarness.call(timer, "isFinished"));
        GameHarness.call(src, "onHit");
        assertFalse(up(src));
        assertTrue(points[0] > before);
        assertEquals("the timer restarted", Boolean.FALSE, GameHarness.call(timer, "isFinished"));
        // The special drops on device 4, at the x of the hit part's place on its track.
        Object special = upPart(4, -1);
        assertNotNull("a kind 2 special dropped", special);
        Object track = GameHarness.get(src, "target");
        assertEquals(((int[]) GameHarness.call(track, "getPartPosition", GameHarness.get(src, "partIndex")))[0], i(special, "partX"));

        GameHarness.call(special, "onHit");
        // Hitting the special leaves no part up on devices 0 to 3.
        for (int d = 0; d < 4; d++)
            assertNull("a part up on device " + d, upPart(d, -1));
        assertEquals("bonus 13 started action 3", 3, i(stage(), "action"));
        GameHarness.pause(false);
    }

    @Test
    public void c_tenShotsThenZeroReloadsAndTheRoundEndsOnTheLastShot() throws Exception {
        Object gun = GameHarness.get(stage(), "controller");
        int shots = i(gun, "state");
        assertEquals(30, shots);
        assertEquals(10, i(gun, "bullets"));
        for (int round = 0; round < 3; round++) {
            // Each poll presses fire, so the wait itself does the shooting; state drops by ten per
            // magazine.
            GameHarness.waitFor("ten shots", 20000, () -> { GameHarness.press(GameHarness.FIRE); return i(gun, "bullets") == 0; });
            shots -= 10;
            assertEquals(shots, i(gun, "state"));
            if (round < 2) {
                // An empty magazine ignores fire, so state stays the same.
                GameHarness.press(GameHarness.FIRE);   // nothing left to shoot
                assertEquals(shots, i(gun, "state"));
                // Pressing '0' reloads ten; it is pressed on each poll until the reload happens.
                GameHarness.waitFor("the reload", 5000, () -> { GameHarness.press('0'); return i(gun, "bullets") == 10; });
            }
        }
        GameHarness.waitFor("the results", 5000, () -> GameHarness.at(9));
        // The stage counted all 30 shots.
        assertEquals(30, i(GameHarness.get("Stage", "instance"), "shots"));
    }
}
