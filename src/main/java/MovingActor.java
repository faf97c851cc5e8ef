/*
 * Base for scene actors. It keeps a fixed-point position and target, a state value (isIdle when
 * zero, drawn by drawStatus) and a trail of up to 500 points. animateTo appends a simulated arc
 * from position toward a target to the trail. Callers clear the trail first with clearPoints,
 * because points are only ever appended. tick keeps a counter that wraps at 1024, and render draws
 * only the status line.
 */
import javax.microedition.lcdui.Graphics;

public class MovingActor {
    protected Scene game;
    protected int[] position = new int[2];
    protected int[] target = new int[2];
    protected int state;
    private int ticks;
    private int maxPoints = 500;
    /**
     * Holds maxPoints rows; addPoint writes without a bound check, so more than 500 points without
     * clearPoints throws ArrayIndexOutOfBoundsException.
     */
    protected int[][] trail = new int[this.maxPoints][2];
    protected int trailCount = 0;

    public MovingActor(Scene game) {
        this.game = game;
    }

    public final void setMode(int mode) {
        this.state = mode;
    }

    public void reset() {}

    public final boolean isIdle() {
        return this.state == 0;
    }

    public void tick() {
        // Wraps to 0 on reaching 1024, keeping ticks in 0 to 1023.
        if (++this.ticks == 1024) this.ticks = 0;
    }

    public void render(Graphics g) {
        drawStatus(g);
    }

    public final void drawStatus(Graphics g) {
        if (ScoreRanges.isBelowThousand(this.state)) {
            BitmapFont font = MenuScreen.getFont(3);
            // The status text is a label followed by the state number, 18 pixels up from the
            // bottom.
            font.drawAligned(g, GameStrings.labels[32] + this.state, 1, MainCanvas.screenHeight - 17 - 1);
        }
    }

    protected final void addPoint(int[] pos) {
        // Copies into the preallocated row, so no array is created per point.
        IntVectors.set(this.trail[this.trailCount], pos);
        this.trailCount++;
    }

    protected final void clearPoints() {
        this.trailCount = 0;
    }

    /**
     * Simulates a flight from position with height as the third component, recording each step's
     * screen point with y raised by the height. Launch speed is dist divided by the square root of
     * dist / 2. Vertical speed is 4 * (dist / 2) * speed / dist, about twice the speed. Each step
     * moves by velocity / steps, and gravity 8 lowers the vertical speed by 8 / steps.
     */
    public final void animateTo(int first, int second, int[] target) {
        int[] vec = new int[]{this.position[0], this.position[1], 0};
        int[] step = new int[3];
        int[] dir = IntVectors.create(target[0] - this.position[0], target[1] - this.position[1]);

        int dist = IntVectors.magnitude(dir);
        // With zero distance no points are added, so the trail stays as the caller left it.
        if (dist == 0) return;

        int half = dist / 2;
        int speed = FixedPoint.div(dist, FixedPoint.sqrt(half));
        int vz = FixedPoint.div(FixedPoint.mul(half << 2, speed), dist);
        step[0] = FixedPoint.div(FixedPoint.mul(speed, dir[0]), dist);
        step[1] = FixedPoint.div(FixedPoint.mul(speed, dir[1]), dist);
        step[2] = vz;

        // simulate the arc until the height drops below the ground
        while (vec[2] >= 0) {
            // Every per-step change is divided by this, e.g. 50 when frameRate is 20.
            int steps = 1000 / MainCanvas.frameRate;
            int[] point = IntVectors.create(vec[0], vec[1] - vec[2]);
            this.addPoint(point);
            vec[0] += step[0] / steps;
            vec[1] += step[1] / steps;
            vec[2] += step[2] / steps;
            int gravity = FixedPoint.fromInt(8);
            step[2] -= gravity / steps;
        }
    }
}
