/*
 * Plays game 0 rounds to their results and checks the end-of-round choice, the star grading and
 * the ticket shop. The tests reach private state through GameHarness, which lets them set hits,
 * shots, points and slots directly. throwAll and toChoice are polling conditions for waitFor. Each
 * poll presses keys as a side effect and reports whether the target screen or state has been
 * reached. The round test plays a starless round first, retries it, then forces a perfect round
 * and follows it to the next level.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RoundEndShopTest {
    private static Object stage() throws Exception {
        return GameHarness.get("CarnivalStage", "instance");
    }

    private static Object controller() throws Exception {
        return GameHarness.get("GameController", "instance");
    }

    /** Throws every egg of the round (hold fire, let go) and waits for the results screen. */
    private static void throwAll() throws Exception {
        // On each poll, while on screen 7 with shots left, fire is held for 300 ms. Polling stops
        // on screen 9, the results, or after 90 s.
        GameHarness.waitFor("the results", 90000, () -> {
            if (GameHarness.screen() == 7 && ((Integer) GameHarness.get(GameHarness.get(stage(), "controller"), "state")) > 0) {
                GameHarness.display().keyPressed(GameHarness.FIRE);
                Thread.sleep(300);
                GameHarness.display().keyReleased(GameHarness.FIRE);
            }
            return GameHarness.screen() == 9;
        });
    }

    /** Skips the count-up and reads the announcement with fire, until the round's choice or its dialog. */
    private static void toChoice() throws Exception {
        GameHarness.waitFor("the round's choice", 60000, () -> {
            // pendingAction 1 counts as reached at once. With 0, fire is pressed only during a
            // transition. With any other value, fire is pressed while the controller state is at
            // most 4. Otherwise the poll ends on state 6 with pendingAction -1.
            int panel = ((Integer) GameHarness.get("MenuScreen", "pendingAction")).intValue();
            int state = ((Integer) GameHarness.get(controller(), "state")).intValue();
            if (panel == 1) {
                return true;
            }
            if (panel == 0 ? GameHarness.get("MenuScreen", "transitioning").equals(Boolean.TRUE) : state <= 4) {
                GameHarness.press(GameHarness.FIRE);
            }
            return state == 6 && panel == -1;
        });
    }

    @Test
    public void roundWithoutStarsOffersTheRetryAndAStarRoundMovesOnAndUnlocksItsReward() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(0);
        throwAll();
        // A round with no hits earns no stars, so dialog kind 6 then offers a retry, and yes
        // restarts level index 0.
        assertEquals(0, GameHarness.get(stage(), "extraCount"));
        toChoice();
        assertEquals(6, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.answer(true);
        GameHarness.waitFor("the same round again", 20000, () -> GameHarness.at(7));
        assertEquals(0, GameHarness.get(GameHarness.player(), "levelIndex"));
        GameHarness.closePanels();

        Object player = GameHarness.player();
        // The unlock flag is an index into slotData, checked after the star round.
        int reward = ((Byte) GameHarness.call(player, "getUnlockFlag")).intValue();
        int tickets = ((Integer) GameHarness.get(player, "score")).intValue();
        // Fires until the controller reaches state 0 with every shot used, before the results are
        // scored.
        GameHarness.waitFor("the round's shots", 90000, () -> {
            GameHarness.press(GameHarness.FIRE);
            return ((Integer) GameHarness.get(GameHarness.get(stage(), "controller"), "state")) == 0;
        });
        Object scene = GameHarness.get(stage(), "scene");
        // Setting hits equal to shots and points to 2400 before the results makes the round score
        // three stars.
        GameHarness.set(scene, "hits", ((Integer) GameHarness.get(scene, "shots")).intValue());
        ((int[]) GameHarness.get(stage(), "points"))[0] = 2400;
        GameHarness.waitFor("the results", 30000, () -> GameHarness.at(9));
        assertEquals(3, GameHarness.get(stage(), "extraCount"));
        // A three-star round adds 2 tickets and marks its reward slot 1, meaning unlocked.
        assertEquals(tickets + 2, GameHarness.get(player, "score"));
        assertEquals(1, ((byte[]) GameHarness.get(player, "slotData"))[reward]);
        toChoice();
        // Only after the choice is the round's 2400 stored in the player's first counter.
        assertEquals(2400, ((int[]) GameHarness.get(player, "counters"))[0]);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the next round", 20000, () -> GameHarness.at(7));
        assertEquals(1, GameHarness.get(player, "levelIndex"));
    }

    @Test
    public void starRatingGradesThePointsOnlyPastTheTargetAndThePar() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        GameHarness.play(0);
        Object player = GameHarness.player();
        Object scene = GameHarness.get(stage(), "scene");
        int[] points = (int[]) GameHarness.get(stage(), "points");
        int par = ((Integer) GameHarness.call(player, "getPar")).intValue();
        // With 100 shots and hits equal to par, the stars step up at 800, 1200 and 1600 points,
        // and each threshold counts inclusively: 799 gives 0 and 800 gives 1.
        GameHarness.set(scene, "shots", 100);
        GameHarness.set(scene, "hits", par);
        int[][] cases = {{799, 0}, {800, 1}, {1199, 1}, {1200, 2}, {1600, 3}};
        for (int[] c : cases) {
            points[0] = c[0];
            assertEquals("points " + c[0], c[1], GameHarness.call(player, "getStarRating", c[0]));
        }
        // One hit under par gives 0 stars even at 1600 points.
        GameHarness.set(scene, "hits", par - 1);
        assertEquals(0, GameHarness.call(player, "getStarRating", 1600));
    }

    @Test
    public void shopSellsAnUnlockedSlotOnlyForEnoughTicketsAndABoughtPowerUpMaySpawn() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        Object player = GameHarness.player();
        Object stage = stage();
        byte[] slots = (byte[]) GameHarness.get(player, "slotData");
        int cost = ((short[]) GameHarness.get(player, "bonusCosts"))[0];
        // Slot 0 is set to 1 (unlocked) with one ticket too few. Fire then opens the refusal
        // dialog, kind 4; at exactly the cost it opens the confirm dialog, kind 5.
        slots[0] = 1;
        GameHarness.set(player, "score", cost - 1);
        GameHarness.choose(5);
        GameHarness.waitFor("the ticket shop", 5000, () -> GameHarness.at(12));
        GameHarness.press(GameHarness.FIRE);
        assertEquals(4, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.closePanels();
        GameHarness.set(player, "score", cost);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(5, GameHarness.get("MenuScreen", "dialogKind"));
        GameHarness.answer(true);
        // The purchase takes the whole cost and turns slot 0 to 2, bought.
        assertEquals(0, GameHarness.get(player, "score"));
        assertEquals(2, slots[0]);

        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitFor("the game choice", 5000, () -> GameHarness.at(5));
        GameHarness.closePanels();
        GameHarness.play(0);
        GameHarness.pause(true);   // so no target spawns a prop meanwhile
        GameHarness.call(stage, "reset");
        int permit = ((Byte) GameHarness.call(player, "getPermit")).intValue();
        // After reset, slot 0 and the level's permit slot can spawn, while the other of slots 1
        // and 2 cannot.
        assertEquals(Boolean.TRUE, GameHarness.call(stage, "isSpawnable", 0));
        assertEquals(Boolean.TRUE, GameHarness.call(stage, "isSpawnable", permit));
        assertEquals(Boolean.FALSE, GameHarness.call(stage, "isSpawnable", permit == 1 ? 2 : 1));
        ((boolean[]) GameHarness.get(stage, "spawned"))[0] = true;
        // A slot that has already spawned is refused once.
        assertEquals(Boolean.FALSE, GameHarness.call(stage, "isSpawnable", 0));
        slots[15] = 2;
        ((boolean[]) GameHarness.get(stage, "spawned"))[15] = true;
        // Slot 15, once bought (2), still reports spawnable after spawning.
        assertEquals(Boolean.TRUE, GameHarness.call(stage, "isSpawnable", 15));
    }
}
