import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void tutorialOnFirstEntryPaysFifteenTickets() throws Exception {
        GameHarness.boot(GameHarness.JAD);
        GameHarness.toGameChoice();
        Object player = GameHarness.get(GameHarness.get("CarnivalStage", "instance"), "levelData");
        assertEquals(15, GameHarness.get(player, "score"));
        GameHarness.choose(4);
        GameHarness.waitFor("the game card", 10000, () -> GameHarness.screen() == 6);
    }
}
