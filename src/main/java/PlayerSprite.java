/*
 * Player cursor that steers a fixed-point target around the screen with the direction keys, using
 * acceleration and friction, and fires a shot along a straight trail from its launch position up
 * to the target. tick advances the animation, moves and clamps the target, and fires on key mask
 * 256; render draws the animation at the target. state serves as the shot count that fire spends.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerSprite extends MovingActor {

    protected int[] velocity = new int[2];

    protected Animation anim;

    private int accel = FixedPoint.fromInt(2);

    public PlayerSprite(Scene field) {
        super(field);
        // The launch position starts 20 px below the screen's bottom edge, and fire uses its y as
        // the bottom of each trail.
        int[] startPos = {FixedPoint.fromInt(Scene.screenWidth / 2), FixedPoint.fromInt(Scene.screenHeight + 20)};
        IntVectors.set(position, startPos);
        IntVectors.set(target, FixedPoint.fromInt(Scene.screenWidth / 2), FixedPoint.fromInt(Scene.screenHeight / 2));
        loadAnimation();
    }

    public void loadAnimation() {
        anim = CarnivalStage.instance.createSprite(28);
    }

    public void reset() {
        IntVectors.set(target, FixedPoint.fromInt(Scene.screenWidth / 2), FixedPoint.fromInt(Scene.screenHeight / 2));
        IntVectors.set(velocity, 0, 0);
    }

    public void tick() {
        anim.tick();
        moveAndClamp();
        if (MainCanvas.isKeyMask(256)) {
            fire();
            // Clearing the keys after a shot means a held button fires once, not every tick.
            MainCanvas.clearKeys();
        }
    }

    public void render(Graphics g) {
        MainCanvas.resetClip(g);
        anim.draw(g, FixedPoint.roundToInt(target[0]), FixedPoint.roundToInt(target[1]));
        drawStatus(g);
    }

    public final void moveAndClamp() {
        applyInput();
        target[0] += velocity[0];
        target[1] += velocity[1];
        // The target is clamped to the screen in fixed point, and the velocity on a clamped axis
        // is zeroed so it does not push against the edge.
        if (target[0] < 0) {
            target[0] = 0;
            velocity[0] = 0;
        } else if (target[0] > FixedPoint.fromInt(Scene.screenWidth)) {
            target[0] = FixedPoint.fromInt(Scene.screenWidth);
            velocity[0] = 0;
        }
        if (target[1] < 0) {
            target[1] = 0;
            velocity[1] = 0;
        } else if (target[1] > FixedPoint.fromInt(Scene.screenHeight)) {
            target[1] = FixedPoint.fromInt(Scene.screenHeight);
            velocity[1] = 0;
        }
    }

    public void applyInput() {
        // Masks 1 and 2 are up and down, 4 and 8 left and right; 32768, 65536, 131072 and 262144
        // are the up-left, up-right, down-left and down-right diagonals, feeding both axes.
        if (MainCanvas.isKeyMask(1) || MainCanvas.isKeyMask(32768) || MainCanvas.isKeyMask(65536)) {
            velocity[1] -= accel;
        } else if (MainCanvas.isKeyMask(2) || MainCanvas.isKeyMask(131072) || MainCanvas.isKeyMask(262144)) {
            velocity[1] += accel;
        } else {
            // Without input, speed decays to four fifths per tick (10 becomes 8), and integer
            // division brings small values such as 1 to 0.
            velocity[1] = (velocity[1] << 2) / 5;
        }
        if (MainCanvas.isKeyMask(4) || MainCanvas.isKeyMask(32768) || MainCanvas.isKeyMask(131072)) {
            velocity[0] -= accel;
        } else if (MainCanvas.isKeyMask(8) || MainCanvas.isKeyMask(65536) || MainCanvas.isKeyMask(262144)) {
            velocity[0] += accel;
        } else {
            velocity[0] = (velocity[0] << 2) / 5;
        }
    }

    public final void fire() {
        if (state <= 0) {
            return;
        }
        state--;
        clearPoints();
        int[] launchPoint = {target[0], position[1]};
        int[] step = {0, FixedPoint.fromInt(-20)};
        int[] currentPos = IntVectors.copy(launchPoint);
        // The do-while adds the launch point before any check, then steps 20 px up until passing
        // the target; the last point is then set to the target's exact y.
        do {
            addPoint(currentPos);
            IntVectors.combineInPlace(currentPos, step);
        } while (currentPos[1] >= target[1]);
        currentPos[1] = target[1];
        addPoint(currentPos);
        Walker shot = new Walker(CarnivalStage.level, trail, trailCount);
        game.addEntity(shot);
    }
}
