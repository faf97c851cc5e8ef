/*
 * Plays the disk shooting game through GameHarness, then checks its rules on groups built by hand.
 * enterTheGame boots game 4 once and caches the stage, the gallery, its lane vectors and the score
 * array for every test, and the tests run in name order. Test a plays the round through to its
 * results, so the later tests call update, onUpdate, hitTest and collidesWith directly on objects
 * of the stopped game. Groups from group() are made fresh and moved to a fixed place. Shots are
 * Walker paths of a single point, so each lands on that point.
 */
import static org.junit.Assert.*;

import java.lang.invoke.MethodHandles;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Disk shooting (game 4): one round played by keys, then its rules checked on the stopped round. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiskShootingTest {
    static Object stage, gallery;
    static Vector[] lanes;
    static int[] points;

    @BeforeClass
    public static void enterTheGame() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(4);
        stage = GameHarness.get("CarnivalStage", "instance");
        gallery = GameHarness.get("ShootingGallery", "instance");
        lanes = (Vector[]) get(gallery, "lanes");
        points = (int[]) get(stage, "points");
    }

    @Test
    public void a_hashBringsTheFloatingTargetAndTheRoundEndsOnShots() throws Throwable {
        // ring is the first part of the first group in lane 5, the target that the hash key calls
        // in.
        Object ring = parts(lanes[5].elementAt(0))[0], crosshair = get(stage, "controller");
        // state is read as the crosshair's shots left; the gallery must later count exactly that
        // many.
        int shots = (Integer) get(crosshair, "state");
        // The target eases to the centre, where the crosshair starts: a shot there hits the bull.
        for (int i = 0; i < 8 && !get(ring, "hitLevel").equals(3); i++) {
            GameHarness.press('#');
            GameHarness.press(GameHarness.FIRE);
            Thread.sleep(700);
        }
        assertEquals(3, get(ring, "hitLevel"));
        assertTrue(points[0] >= 300);
        // Lanes 0 to 4 each hold at least one group while the round runs.
        for (int j = 0; j < 5; j++) assertTrue(lanes[j].size() > 0);
        while ((Integer) get(crosshair, "state") > 0) GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the results", 10000, () -> GameHarness.at(9));
        assertEquals(shots, get(gallery, "shots"));
        assertTrue((Integer) get(gallery, "hits") >= 1);
    }

    @Test
    public void b_ringsScoreByDistanceAndDisksHitWithinTheirRadius() throws Throwable {
        Object ring = parts(lanes[5].elementAt(0))[0];
        int[] at = (int[]) get(lanes[5].elementAt(0), "position");
        // Puts the ring group at (100, 100) px, so shots are placed relative to a known position.
        at[0] = at[1] = 100 << 12;
        // Each pair is an x offset in px and the ring level expected: 3 up to 21, 2 from 23 to 47,
        // 1 from 49 to 74, and 0 at 76.
        int[][] cases = {{0, 3}, {21, 3}, {23, 2}, {47, 2}, {49, 1}, {74, 1}, {76, 0}};   // px off, rings
        for (int[] c : cases) {
            int before = points[0];
            assertEquals(c[1] > 0, GameHarness.call(ring, "collidesWith", shot(at[0] + (c[0] << 12), at[1])));
            // hitLevel is set even on a miss, to 0 in that case.
            assertEquals(c[1], get(ring, "hitLevel"));
            if (c[1] > 0) GameHarness.call(ring, "onHit");
            // Each level scores 100 per ring, so level 3 gives 300.
            assertEquals(before + 100 * c[1], points[0]);
        }
        // Disk radii in px, indexed by the disk's frame code.
        int[] radius = {20, 17, 17, 12, 12};
        for (Object disk : parts(group(2, 0))) {
            int r = radius[(Integer) GameHarness.call(disk, "getCurrentFrame")];
            // Before activateFlag a disk takes no hit, even at its centre.
            assertEquals(false, GameHarness.call(disk, "collidesWith", shot(disk, 0, 0)));   // not up yet
            GameHarness.call(disk, "activateFlag");
            // Once up, a disk is hit at r - 1 px below its centre and missed at r px to the side.
            assertEquals(true, GameHarness.call(disk, "collidesWith", shot(disk, 0, r - 1)));
            assertEquals(false, GameHarness.call(disk, "collidesWith", shot(disk, r, 0)));
        }
    }

    @Test
    public void c_aStackedDiskHandsOverToItsParent() throws Throwable {
        Object row = group(0, 1), parent = parts(row)[0], child = get(parent, "child");
        GameHarness.call(parent, "activateFlag");
        // Activating the parent raises the child to state 2, while the parent stays at 0.
        assertEquals(2, get(child, "state"));
        assertEquals(0, get(parent, "state"));
        for (int i = 0; i < 10; i++) GameHarness.call(parent, "onUpdate");
        int before = points[0], code = (Integer) GameHarness.call(child, "getCurrentFrame");
        // The row's hitTest passes the shot to the child. The hit scores 100 * (code + 1), so code
        // 0 gives 100.
        assertEquals(true, GameHarness.call(row, "hitTest", shot(child, 0, 0)));
        assertEquals(4, get(child, "state"));
        assertEquals(2, get(parent, "state"));
        assertEquals(before + 100 * (code + 1), points[0]);
        for (int i = 0; i < 30; i++) GameHarness.call(parent, "onUpdate");   // the child falls, the parent rises
        assertEquals(0, get(child, "state"));
        // With the child back at 0, the parent is the disk the row's hitTest hits.
        assertEquals(true, GameHarness.call(row, "hitTest", shot(parent, 0, 0)));
        assertEquals(4, get(parent, "state"));
        for (int i = 0; i < 100; i++) GameHarness.call(parent, "onUpdate");   // falls, climbs back, hands back
        assertEquals(0, get(parent, "state"));
        // Once back down, the parent hands the row back to its child and sets childActive to true.
        assertEquals(true, get(parent, "childActive"));
    }

    @Test
    public void c_aDiskHitAsItRisesFallsAndStandsAgain() throws Throwable {
        Object row = group(0, 0), disk = parts(row)[0];
        GameHarness.call(disk, "activateFlag");
        GameHarness.call(disk, "onUpdate");   // just up: it climbs back before its fall lands
        // A hit right after rising still puts the disk in state 4.
        assertEquals(true, GameHarness.call(row, "hitTest", shot(disk, 0, 0)));
        assertEquals(4, get(disk, "state"));
        for (int i = 0; i < 100; i++) GameHarness.call(disk, "onUpdate");
        assertEquals(0, get(disk, "state"));
    }

    @Test
    public void d_lanesSpawnAtTheirGapAndDropGroupsThatLeft() throws Throwable {
        int removed = 0;
        // Runs 500 frames and compares each with a copy of the lanes taken before it.
        for (int f = 0; f < 500; f++) {
            Vector[] before = new Vector[5];
            for (int j = 0; j < 5; j++) before[j] = (Vector) lanes[j].clone();
            GameHarness.call(gallery, "update");
            for (int j = 0; j < 5; j++) {
                Object lane = GameHarness.call(GameHarness.player(), "getDevice", j);
                // gap is device j's first frame index as fixed point; speed is its weight / 20.
                int gap = ((short[]) get(lane, "frameIndices"))[0] << 12, speed = (Integer) get(lane, "weight") / 20;
                Object last = null;
                for (Object g : lanes[j]) {
                    assertEquals(j, get(g, "index"));
                    // Groups keep their lane index and a right edge at x ≥ 0. Each one starts at
                    // least gap after the previous one ends, so a lane stays ordered left to
                    // right.
                    assertTrue(right(g) >= 0 && (last == null || right(g) - (Integer) GameHarness.call(g, "getSize") - right(last) >= gap));
                    last = g;
                }
                // The last group's right edge plus speed must pass 240 px minus the gap, so no
                // lane leaves room for one more group.
                assertTrue(right(last) + speed > (240 << 12) - gap);   // no room left unfilled
                for (Object g : before[j]) {
                    if (!lanes[j].contains(g)) {
                        removed++;
                        // A group leaves its lane only once its right edge is left of 0, and its
                        // parts are cleared by then.
                        assertTrue(right(g) < 0 && parts(g) == null);
                    }
                }
            }
        }
        // At least one group must have left some lane within the 500 frames.
        assertTrue(removed > 0);
    }

    @Test
    public void e_aBonusDiskScoresNothingAndStartsItsAction() throws Throwable {
        Object row = group(3, 0), disk = parts(row)[0];
        GameHarness.call(disk, "setItemIndex", 3);   // type 3's code 19: bonus slot 9, the floating target
        GameHarness.call(disk, "activateFlag");
        int before = points[0];
        assertEquals(true, GameHarness.call(row, "hitTest", shot(disk, 0, 0)));
        // The bonus scores nothing; it starts action 9 and sets the gallery scrolling.
        assertEquals(before, points[0]);
        assertEquals(9, get(stage, "action"));
        assertEquals(true, get(gallery, "scrolling"));
    }

    static Object get(Object owner, String name) throws Exception {
        return GameHarness.get(owner, name);
    }

    static Object[] parts(Object group) throws Exception {
        return (Object[]) get(group, "parts");
    }

    static int right(Object group) throws Throwable {
        // Right edge: the x position plus the size, both fixed point.
        return ((int[]) get(group, "position"))[0] + (Integer) GameHarness.call(group, "getSize");
    }

    static Object group(int shape, int lane) throws Throwable {
        // Builds Group(shape, lane), then moves it so shots have a known target.
        Object g = make("Group", shape, lane);
        int[] at = (int[]) get(g, "position");
        at[0] = 60 << 12;   // lane 1's line
        at[1] = 128 << 12;
        return g;
    }

    /** A shot that lands dx, dy px off the disk's centre. */
    static Object shot(Object disk, int dx, int dy) throws Throwable {
        int[] o = (int[]) GameHarness.call(disk, "getOrigin");
        return shot(o[0] + (dx << 12), o[1] + (dy << 12));
    }

    static Object shot(int x, int y) throws Throwable {
        // A Walker whose path is the single point (x, y), so it lands there.
        return make("Walker", 4, new int[][] {{x, y}}, 1);
    }

    // Through method handles: reflection's generated accessors fail in the MIDlet's class loader.
    static Object make(String type, Object... args) throws Throwable {
        return MethodHandles.lookup().unreflectConstructor(GameHarness.type(type).getConstructors()[0]).invokeWithArguments(args);
    }

}
