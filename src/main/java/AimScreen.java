/*
 * Runs the aiming control. Each tick it does one of three things: it charges a shot while key mask
 * 256 is held, fires on release, or swings the aim direction back and forth while idle. It then
 * recomputes the predicted flight path. The aim point lies along currentVector, at a distance
 * equal to power from the actor's position, and the inherited animateTo fills the trail that
 * render draws as dots. The inherited state works as a shot counter: firing needs it above zero,
 * decrements it, and hands the current trail to a new Walker added to the scene.
 */
import javax.microedition.lcdui.Graphics;

public final class AimScreen extends MovingActor {
    private Animation baseSprite;
    private Animation powerBarSprite;
    private Animation fireButton;
    private Animation shadowSprite;
    private int[] homeVector = IntVectors.create(FixedPoint.fromInt(0), FixedPoint.fromInt(-40));
    /**
     * Rotated in place while idle. It is snapped back to homeVector whenever swingAngle returns to
     * zero, so rounding from the repeated rotations cannot build up.
     */
    private int[] currentVector = IntVectors.copy(homeVector);
    /**
     * Moves by swingSpeed each idle tick. Starting at -2, the angle runs 0, -2, ..., -46, where
     * abs >= 45 flips the speed, then climbs back through 0 to 46.
     */
    private int swingAngle = 0;
    private int swingSpeed = -2;
    private int minPower = FixedPoint.fromInt(60);
    /**
     * Distance, in the same fixed-point units as position, from the actor to the landing target.
     */
    private int power = minPower;
    /**
     * Fixed when the class loads, from Scene.height + 20.
     */
    private static int maxPower = FixedPoint.fromInt(Scene.height + 20);
    /**
     * Its sign gives the charging direction; its absolute value is also the per-tick drain while
     * idle.
     */
    private int powerStep = FixedPoint.fromInt(10);
    /**
     * Set on the first held tick only, so power starts changing on the second held tick; cleared
     * on the first tick after release.
     */
    private boolean charging;
    
    public AimScreen(Scene field) {
        super(field);
        // Anchored 20 pixels above the bottom centre; the aim line and the trail both start here.
        IntVectors.set(this.position, FixedPoint.fromInt(Scene.width / 2), FixedPoint.fromInt(Scene.height - 20));
        CarnivalStage stage = CarnivalStage.instance;
        this.baseSprite = stage.createSprite(25);
        this.shadowSprite = stage.createSprite(26);
        this.powerBarSprite = stage.createSprite(23);
        this.fireButton = stage.createSprite(24);
        this.fireButton.stopLooping(false);
    }
    
    public final void tick() {
        if (MainCanvas.isKeyMask(256)) {
            if (!charging) {
                charging = true;
            } else {
                // Power sweeps between the limits while held: with minimum 60 and step 10 it goes
                // 70, 80, ... up to maxPower, where the step flips, and it falls back to 60 and
                // flips again.
                power += powerStep;
                if (power > maxPower) {
                    power = maxPower;
                }
                if (power < minPower) {
                    power = minPower;
                }
                if (power <= minPower || power >= maxPower) {
                    powerStep = -powerStep;
                }
            }
        } else if (charging) {
            charging = false;
            // Releasing with no shots left only ends charging; nothing is fired and power drains
            // on later idle ticks.
            if (state > 0) {
                --state;
                // The Walker receives this actor's trail array and count, built on the previous
                // tick for the current power.
                Walker ball = new Walker(1, this.trail, this.trailCount);
                this.game.addEntity(ball);
                fireButton.setFrame(0);
            }
        } else {
            swingAngle += swingSpeed;
            int rotations = 0;
            // Each tick applies abs(swingSpeed) * 2 small rotations in the swing direction, e.g. 4
            // for speed 2, so the vector turns in step with swingAngle.
            if ((rotations = Math.abs(swingSpeed << 1)) != 0) {
                for (int j = 0; j < rotations; ++j) {
                    if (swingSpeed < 0) IntVectors.rotate(currentVector, 4096, -0x24);
                    else IntVectors.rotate(currentVector, 4096, 0x24);
                }
            }
            if (swingAngle == 0) {
                IntVectors.set(currentVector, homeVector);
            }
            if (Math.abs(swingAngle) >= 45)
                swingSpeed = -swingSpeed;
            // An unfired charge drains by abs(powerStep) per tick, clamped at minPower.
            if (power > minPower) {
                power -= FixedPoint.abs(powerStep);
                if (power < minPower)
                    power = minPower;
            }
        }

        // Runs after every branch. The trail is cleared before animateTo because addPoint only
        // appends.
        IntVectors.set(target, computeAimPoint(power));
        clearPoints();
        animateTo(1, 2, target);
        fireButton.tick();
    }

    public final void render(Graphics g) {
        MainCanvas.resetClip(g);
        int centerX = Scene.width / 2;
        int centerY = Scene.height - 48;
        int heldX = FixedPoint.roundToInt(this.position[0]);
        int heldY = FixedPoint.roundToInt(this.position[1]);
        this.shadowSprite.draw(g, centerX, centerY);
        // A 20-unit aim indicator, drawn three pixels wide by adding two lines offset one pixel
        // left and right.
        int[] aim = IntVectors.toScreen(computeAimPoint(FixedPoint.fromInt(20)));
        g.setColor(0xFFFF00);
        g.drawLine(heldX, heldY, aim[0], aim[1]);
        g.drawLine(heldX - 1, heldY, aim[0] - 1, aim[1]);
        g.drawLine(heldX + 1, heldY, aim[0] + 1, aim[1]);
        
        this.baseSprite.draw(g, centerX, centerY);
        
        int barY = centerY + 35;

        // The bar is revealed by clipping: clipW is 95 pixels scaled by how far power is above
        // minPower, growing leftward from 20 pixels left of centre. At maxPower it is 95 wide
        // starting at centerX - 115; at minPower it is zero wide.
        if (FixedPoint.roundToInt(power) > 0) {
            int width = FixedPoint.roundToInt(power - minPower);
            int max = FixedPoint.roundToInt(maxPower - minPower);
            int clipW = 95 * width / max;
            int clipX = centerX - 20 - clipW;
            g.setClip(clipX, barY, clipW, 20);
            this.powerBarSprite.draw(g, centerX, centerY);
        }
        // Restores the full clip, because the bar's clip would otherwise cut the fire button.
        MainCanvas.resetClip(g);
        this.fireButton.draw(g, centerX, centerY);

        // every tenth point of the predicted flight path, then the landing spot
        MainCanvas.resetClip(g);
        for (int i = 0; i < this.trailCount; i += 10) {
            g.setColor(0xCCCC00);
            g.fillArc(FixedPoint.roundToInt(this.trail[i][0]) - 2, FixedPoint.roundToInt(this.trail[i][1]) - 2, 4, 4, 0, 360);
        }
        g.fillArc(FixedPoint.roundToInt(this.target[0]) - 2, FixedPoint.roundToInt(this.target[1]) - 2, 4, 4, 0, 360);
        // Two Walker-sized outlines one pixel apart vertically mark where the ball will land.
        g.drawArc(FixedPoint.roundToInt(this.target[0]) - Walker.getWidth() / 2, FixedPoint.roundToInt(this.target[1]) - Walker.getHeight() / 2, Walker.getWidth(), Walker.getHeight(), 0, 360);
        g.drawArc(FixedPoint.roundToInt(this.target[0]) - Walker.getWidth() / 2, FixedPoint.roundToInt(this.target[1]) - Walker.getHeight() / 2 - 1, Walker.getWidth(), Walker.getHeight(), 0, 360);
        
        drawStatus(g);
    }

    public final void reset() {
        swingAngle = 0;
        IntVectors.set(currentVector, homeVector);
        // Forces the swing to start with a negative speed and charging to start upward, whatever
        // they were left at.
        if (swingSpeed > 0) swingSpeed = -swingSpeed;
        power = minPower;
        if (powerStep < 0) powerStep = -powerStep;
        charging = false;
        // Parks the target off screen and empties the trail until the next tick recomputes both.
        IntVectors.set(target, FixedPoint.fromInt(-100), FixedPoint.fromInt(-100));
        clearPoints();
    }

    /**
     * Returns the point dist units from position along currentVector, dividing by its magnitude so
     * the vector's length has no effect; with the home vector (0, -40) this is position shifted by
     * (0, -dist).
     */
    private int[] computeAimPoint(int dist) {
        int[] result = new int[2];
        int length = IntVectors.magnitude(currentVector);
        result[0] = position[0] + FixedPoint.div(FixedPoint.mul(dist, currentVector[0]), length);
        result[1] = position[1] + FixedPoint.div(FixedPoint.mul(dist, currentVector[1]), length);
        return result;
    }
}
