/**
 * A score pop-up that rises from where a part was hit. value holds the score code, x and y the
 * screen position, and rise how far it has risen.
 */
public final class ShotState {
    public int frameCode;
    public int value;
    public int x;
    public int y;
    public int rise;
    public boolean enabled;

    public ShotState(int frameCode, int x, int y) {
        this.frameCode = frameCode;
        this.value = frameCode;
        this.x = x;
        this.y = y;
        this.enabled = true;
    }

    /**
     * Score codes 0 to 9 are worth 100 points per step, code 0 giving 100 and code 9 giving 1000.
     * Codes of 10 and up are bonuses and score nothing.
     */
    public static int calcScore(int code) {
        return code < 10 ? (code + 1) * 100 : 0;
    }

    public static void clearPair(int[] pair, int value) {
        pair[0] = value;
        pair[1] = value;
    }

    /**
     * Moves the shown total, pair[1], a step toward the real one, pair[0].
     */
    public static void advancePair(int[] pair) {
        pair[1] = MenuScreen.approachSmooth(pair[1], pair[0]);
    }
}
