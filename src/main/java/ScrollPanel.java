/*
 * Launcher driven by a horizontal cursor and a charge gauge: keys 4 and 8 slide the cursor along
 * the bottom edge, holding key 256 swings the charge up and down, and releasing fires. The charge
 * sets how far above the bottom the shot lands, and while stage action 5 is active two extra shots
 * spread to either side. render draws the cursor sprite and a meter clipped to the current charge.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollPanel extends MovingActor {

    private Animation baseSprite;

    private Animation frontSprite;

    private int maxX = FixedPoint.fromInt(Scene.screenWidth);

    private int[] pos = new int[2];
    /**
     * The cursor moves 8 px per tick and is clamped to the screen width.
     */
    private int scrollStep = FixedPoint.fromInt(8);

    private int charge;

    /**
     * The largest charge equals the screen height, so a full charge aims at the top row (pos[1]
     * minus maxCharge is 0).
     */
    private static int maxCharge = FixedPoint.fromInt(Scene.screenHeight);

    private int chargeStep;

    private boolean charging;

    private Animation meterSprite;

    public ScrollPanel(Scene field) {
        super(field);
        IntVectors.set(position, FixedPoint.fromInt(Scene.screenWidth / 2), FixedPoint.fromInt(Scene.screenHeight));
        baseSprite = CarnivalStage.instance.createSprite(30);
        frontSprite = CarnivalStage.instance.createSprite(31);
        meterSprite = CarnivalStage.instance.createSprite(32);
        pos[1] = FixedPoint.fromInt(Scene.screenHeight);
    }

    public final void tick() {
        if (MainCanvas.isKeyMask(4)) {
            pos[0] -= scrollStep;
            if (pos[0] < 0) {
                pos[0] = 0;
            }
        } else if (MainCanvas.isKeyMask(8)) {
            pos[0] += scrollStep;
            if (pos[0] > maxX) {
                pos[0] = maxX;
            }
        }
        // Holding mask 256 charges the gauge, reversing chargeStep at 0 and at maxCharge. chargeStep starts
        // at 0, so reset() must run before the gauge can move.
        if (MainCanvas.isKeyMask(256)) {
            if (!charging) {
                charging = true;
            }
            charge += chargeStep;
            if (charge > maxCharge) {
                charge = maxCharge;
            }
            if (charge <= 0 || charge >= maxCharge) {
                chargeStep = -chargeStep;
            }
        } else if (charging) {
            // target is passed by reference, and fire overwrites it with the cursor position minus
            // the charge before animateTo uses it, so the spreads below are measured from the new
            // aim.
            fire(target);
            if (CarnivalStage.instance.isActionActive(5)) {
                // The spread grows with shot distance: aiming 240 px above the launch point gives
                // side offsets of 80 px and a drop of 30 px.
                int spreadY = Math.abs(position[1] - target[1]) / 8;
                int spreadX = (position[1] - target[1]) / 3;
                fire(IntVectors.create(target[0] - spreadX, target[1] + spreadY));
                fire(IntVectors.create(target[0] + spreadX, target[1] + spreadY));
            }
            // Resetting restores an upward step of 20 px for the next hold.
            resetCharge();
        }
    }

    public final void render(Graphics g) {
        MainCanvas.resetClip(g);
        baseSprite.draw(g, FixedPoint.roundToInt(pos[0]), FixedPoint.roundToInt(pos[1]));
        int tubeX = 5;
        int tubeY = Scene.screenHeight - 20;
        frontSprite.draw(g, tubeX, tubeY);
        int gauge = FixedPoint.roundToInt(charge);
        int maxGauge = FixedPoint.roundToInt(maxCharge);
        // Charge scales onto a 44 px meter, so half of maxCharge shows 22 px above tubeY.
        int gaugeHeight = (44 * gauge) / maxGauge;
        g.setClip(tubeX, tubeY - gaugeHeight, 12, gaugeHeight);
        meterSprite.draw(g, tubeX, tubeY);
        MainCanvas.resetClip(g);
        drawStatus(g);
    }

    private void resetCharge() {
        charge = 0;
        chargeStep = FixedPoint.fromInt(20);
    }

    public final void reset() {
        // Recenters the cursor and rearms the gauge.
        pos[0] = maxX / 2;
        resetCharge();
        charging = false;
    }

    /**
     * this.pos is the cursor. Each call clears charging and costs one unit of state.
     */
    private void fire(int[] aim) {
        charging = false;
        if (state <= 0) {
            return;
        }
        state--;
        position[0] = this.pos[0];
        target[0] = this.pos[0];
        // The aim lies charge units above the cursor's bottom-edge y.
        target[1] = this.pos[1] - charge;
        clearPoints();
        animateTo(1, 2, aim);
        // No Walker is created when animateTo leaves no trail points.
        if (trailCount == 0) {
            return;
        }
        Walker shot = new Walker(0, trail, trailCount);
        game.addEntity(shot);
    }
}
