/*
 * Base class for an object attached to one part of a Target; its per-state tables (codes, hit
 * boxes, zones, tile offsets) are read from the current CarnivalStage level data, selected by
 * stateIndex. activate picks a code index through findStartFrame, stores it with setItemIndex, and
 * starts a countdown from the target's speed delay. It also registers high-score codes as the
 * stage's prop, and tickTimer deactivates the object when the countdown ends. Subclasses override
 * the empty hooks for drawing, updates, hits and collisions, and spawnProjectile turns the current
 * code into a ShotState plus either points or a stage action.
 */
import javax.microedition.lcdui.Graphics;

public class GameObject {

    protected boolean mirrored;

    public boolean active;

    /**
     * Row selector for every level-data table read below (hitBoxes, zones, flags, tileData).
     */
    public int stateIndex;

    /**
     * Countdown in tickTimer calls; 0 means no countdown is running.
     */
    public int timer;

    public Target target;

    public int partIndex;

    public Animation sprite;

    /**
     * Index into this state's code list; getCurrentFrame reads the code at it.
     */
    public int itemIndex;

    public GameObject(Target target, int stateIndex, int partIndex) {
        this.target = target;
        this.partIndex = partIndex;
        setStateIndex(stateIndex);
    }

    public void onInit() {
    }

    public void setStateIndex(int newStateIndex) {
        stateIndex = newStateIndex;
    }

    /**
     * Codes from the first high-score one onward are candidates for a "lucky" pick, scanned from
     * the end; failing that, a random index among the earlier codes is chosen. If isHighScore
     * first holds at index 2 of four codes, index 3 and then index 2 are tried, each as id code -
     * 10.
     */
    public int findStartFrame() {
        int count = getFrameCodes().length;
        if (count == 0) {
            System.out.println("Error: target has no score.");
        }
        int resultIndex = -1;
        for (int i = 0; i < getFrameCodes().length; i++) {
            System.out.print(getFrameCodes()[i] + " ");
        }
        int highScoreStart = -1;
        for (int i = 0; i < count; i++) {
            if (ScoreRanges.isHighScore(getFrameCodes()[i])) {
                highScoreStart = i;
                break;
            }
        }
        boolean foundLucky = false;
        if (highScoreStart != -1) {
            // Scanning backward prefers later codes; each code minus 10 is the id passed to the
            // stage.
            for (int i = count - 1; i >= highScoreStart; i--) {
                int luckyCode = getFrameCodes()[i];
                int luckyId = luckyCode - 10;
                if (CarnivalStage.instance.isSpawnable(luckyId)) {
                    // An id that is already current is always taken; otherwise it is taken with
                    // the chance stored in bonusUnlocks for that id at the current level.
                    if (CarnivalStage.instance.isCurrent(luckyId) || StreamUtil.randomChance(CarnivalStage.instance.levelData.bonusUnlocks[luckyId][CarnivalStage.level])) {
                        resultIndex = i;
                        foundLucky = true;
                        break;
                    }
                }
            }
        }
        if (!foundLucky) {
            // When the very first code is high-score, no ordinary codes exist, so the result stays
            // -1 and activate does nothing.
            if (highScoreStart != 0) {
                resultIndex = StreamUtil.randomInt(0, (highScoreStart == -1) ? count : highScoreStart);
            }
        }
        return resultIndex;
    }

    public final void setItemIndex(int newIndex) {
        this.itemIndex = newIndex;
        onItemChange();
        onReset();
    }

    public void onItemChange() {
    }

    public void onReset() {
    }

    public void onUpdate() {
    }

    public void paint(Graphics g) {
    }

    public final void tickTimer() {
        // A timer of 0 is idle; only a countdown that reaches 0 here deactivates the object.
        if (timer > 0) {
            timer--;
            if (timer == 0) {
                deactivate();
            }
        }
    }

    public final int[] getBounds() {
        // hitBoxes rows hold an x, y offset from the origin followed by width and height.
        int[] position = getOrigin();
        int boundsX = position[0] + getSpriteSize()[0];
        int boundsY = position[1] + getSpriteSize()[1];
        return new int[]{boundsX, boundsY, getSpriteSize()[2], getSpriteSize()[3]};
    }

    public int[] getPosition() {
        return IntVectors.combine(target.position, target.getPartPosition(partIndex));
    }

    public int[] getOrigin() {
        return getPosition();
    }

    public boolean collidesWith(Walker walker) {
        return false;
    }

    public void onHit() {
    }

    public void activate() {
        // Clears the stage's prop link first, so a reactivated object does not stay the prop with
        // its previous code.
        releaseTarget();
        int startFrame = findStartFrame();
        if (startFrame != -1) {
            setItemIndex(startFrame);
            active = true;
            activateFlag();
            // The countdown length comes from the target, so tickTimer ends the display after
            // getSpeedDelay calls.
            timer = target.getSpeedDelay();
            if (ScoreRanges.isHighScore(getCurrentFrame())) {
                CarnivalStage.instance.spawnProp(this);
            }
        }
    }

    public void deactivate() {
        active = false;
    }

    public void activateFlag() {
        active = true;
    }

    public void onCollide() {
    }

    public boolean isBlocked() {
        return false;
    }

    public boolean canRemove() {
        return true;
    }

    public final void releaseTarget() {
        if (CarnivalStage.instance.spawnedProp == this) {
            CarnivalStage.instance.spawnedProp = null;
            System.out.println("release prop target " + getCurrentFrame());
        }
    }

    public final int[] getSpriteSize() {
        return CarnivalStage.instance.levelData.hitBoxes[stateIndex];
    }

    public final byte[] getFrameBytes() {
        return CarnivalStage.instance.levelData.zones[stateIndex];
    }

    private byte[] getFrameCodes() {
        return CarnivalStage.instance.levelData.flags[stateIndex];
    }

    public final int[] getFrameData(int frameIndex) {
        return CarnivalStage.instance.levelData.tileData[stateIndex][frameIndex];
    }

    public final int[] getFramePosition(int frameIndex) {
        // Copying keeps the negation for mirroring from changing the shared level-data row.
        int[] offset = IntVectors.copy(getFrameData(frameIndex));
        if (mirrored) {
            offset[0] = -offset[0];
        }
        return IntVectors.combine(getPosition(), offset);
    }

    public int[] createOffset() {
        return new int[]{0, 0};
    }

    public final void spawnProjectile(int frameCode) {
        int[] origin = getOrigin();
        int[] offset = createOffset();
        int[] spawnPos = IntVectors.combine(origin, offset);
        int[] screenPos = IntVectors.toScreen(spawnPos);
        CarnivalStage stage = CarnivalStage.instance;
        ShotState projectile = new ShotState(frameCode, screenPos[0], screenPos[1]);
        stage.actors.addElement(projectile);
        // A code with a nonzero score adds to points[0]; a zero-score code is instead passed to
        // the stage as action id code - 10.
        int reward = ShotState.calcScore(frameCode);
        if (reward != 0) {
            stage.points[0] += ShotState.calcScore(projectile.frameCode);
        } else {
            stage.setAction(frameCode - 10);
        }
    }

    public final void spawnAtCurrent() {
        spawnProjectile(getCurrentFrame());
    }

    public final int getCurrentFrame() {
        return getFrameCodes()[itemIndex];
    }
}
