/*
 * Animates and hit-tests one part of a Group target: a ring target when stateIndex is 9, or
 * otherwise a rising disk that carries a prize image. A disk keeps a fixed-point vertical offset
 * in value and moves through three states. State 0 is settled at its maximum offset. State 2 pulls
 * the offset toward 0 and the disk can be hit. State 4 is hit and falling along progress until it
 * lands. On stacked lanes a root disk owns one child Actor that shares its target and part index
 * but has no sprite of its own. The root forwards activation and collision tests to the child
 * while childActive is set, and updates the child after itself. loadImages must have run before
 * any paint, since paint reads the shared image arrays.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor extends GameObject {
    private int state;
    private int value;
    /**
     * Per-update change of value in FixedPoint units; a falling root rises by half of it.
     */
    private static int STEP = FixedPoint.fromInt(10);
    private int moveSpeed;
    private int progress;
    private int fallSpeed;
    /**
     * Set only on the child built by the private constructor; hasParent picks the branch most
     * methods take.
     */
    private Actor parent;
    /**
     * Non-null only on a root built for a stacked lane; Group.draw reads it to paint children over
     * the group sprite.
     */
    Actor child;
    /**
     * While true, activateFlag and collidesWith go to the child instead of this disk; a hit on the
     * child clears it and landing sets it again.
     */
    private boolean childActive;
    /**
     * Frame of the base image: a child starts at 0 and steps up to 2 once its offset reaches 0,
     * while a root starts at 2; only phase 2 draws the prize.
     */
    private int phase;
    /**
     * Prize animation frame, reset to 0 by state 2 and cycled from 0 to 5 while falling.
     */
    private int frame;
    /**
     * Set by the last collidesWith on a disk; onHit acts only while it is true.
     */
    private boolean hitFlag;
    /**
     * Number of rings reached by the last ring test, from 0 to 3.
     */
    private int hitLevel = 0;
    /**
     * Hit radii chosen by getIndex: index 0 gives 20, 1 gives 17 and 2 gives 12; the length also
     * sizes images.
     */
    private static byte[] RANGES = new byte[]{20, 17, 12};
    /**
     * Maps frame ids 0 to 4 to an index into RANGES and images; its length sizes secondaryImages.
     */
    private static byte[] INDEX_TABLE = new byte[]{0, 1, 1, 2, 2};
    private static Animation[] images;
    private static Animation[] secondaryImages;
    private static Animation[] tertiaryImages;

    public Actor(Target target, int type, int partIndex) {
        super(target, type, partIndex);
        // Type 9 takes its sprite from the first frame byte and skips onInit, so state and value
        // keep their defaults.
        if (type == 9) {
            byte frameId = this.getFrameBytes()[0];
            this.sprite = CarnivalStage.instance.createSprite(frameId);
            this.sprite.stopLooping(false);
        } else {
            int startFrame = this.findStartFrame();
            if (startFrame < 0) {
                System.out.println("Error: scoreId can not be -1 in this game");
            }

            this.setItemIndex(startFrame);
            // Lanes 0 and 4 get a single disk; every other lane stacks a child on this one, and
            // activation goes to the child first.
            boolean stacked = ((Group)target).index != 0 && ((Group)target).index != 4;
            if (stacked) {
                this.childActive = true;
                this.child = new Actor(this);
            }

            this.active = true;
            this.onInit();
            if (type == 5) {
                this.activateFlag();
            }

            // For high-score frames prizeIndex is the frame minus 10; if the stage reports it
            // current, the child (or this disk when there is none) is activated at once, and the
            // prop is spawned either way.
            if (ScoreRanges.isHighScore(this.getCurrentFrame())) {
                int prizeIndex = this.getCurrentFrame() - 10;
                if (CarnivalStage.instance.isCurrent(prizeIndex)) {
                    if (this.hasChild()) {
                        this.child.activateFlag();
                    } else {
                        this.activateFlag();
                    }
                }

                CarnivalStage.instance.spawnProp(this);
            }
        }

    }

    private Actor(Actor parent) {
        // Child disk of type 0 with the parent's target and part index and itemIndex 0; since
        // parent is set, onInit creates no sprite for it.
        super(parent.target, 0, parent.partIndex);
        this.itemIndex = 0;
        this.parent = parent;
        this.onInit();
    }

    private boolean hasParent() {
        return this.parent != null ? true : false;
    }

    private boolean hasChild() {
        return this.child != null ? true : false;
    }

    /**
     * Resets to the rest state, with value starting at getMaxValue.
     */
    public final void onInit() {
        if (!this.hasParent()) {
            byte frameId = this.getFrameBytes()[this.itemIndex];
            this.sprite = CarnivalStage.instance.createSprite(frameId);
            this.sprite.stopLooping(false);
        }

        this.value = this.getMaxValue();
        this.setState(0);
    }

    private void setState(int state) {
        this.state = state;
        switch(this.state) {
        case 0:
            // A child begins with its base at frame 0 and reveals the prize later; a root shows
            // frame 2 with its prize immediately.
            this.phase = this.hasParent() ? 0 : 2;
            this.progress = 0;
            // The fall starts with an upward speed of -8 that state 4 grows by 2 each update, so
            // the disk first rises and then drops.
            this.fallSpeed = FixedPoint.fromInt(-8);
            if (!this.hasParent()) {
                this.sprite.setFrame(0);
            }
            break;
        case 2:
            this.frame = 0;
            break;
        case 4:
            // Entering state 4 takes a root out of play and frees its target before the fall
            // animation runs.
            if (!this.hasParent()) {
                this.active = false;
                this.releaseTarget();
            }
        case 1:
        case 3:
        case 5:
        default:
        }

    }

    public final void onUpdate() {
        // A ring target shows its resting frame on every update.
        if (this.stateIndex == 9) {
            this.sprite.setFrame(0);
        } else {
            int[] spring;
            switch(this.state) {
            case 0:
                // At rest the offset climbs by STEP per update until it is clamped at the maximum.
                if (this.value < this.getMaxValue()) {
                    this.value += STEP;
                    if (this.value > this.getMaxValue()) {
                        this.value = this.getMaxValue();
                    }
                }
                break;
            case 2:
                // A root is pulled toward offset 0 by the spring helper, with moveSpeed as the
                // velocity carried between updates; a child instead slides down by STEP and, once
                // at 0, advances its base frame one step per update up to 2.
                if (!this.hasParent()) {
                    this.tickTimer();
                    spring = IntVectors.create(this.value, this.moveSpeed);
                    MenuScreen.approachSpring(spring, 0);
                    this.value = spring[0];
                    this.moveSpeed = spring[1];
                } else if (this.value > 0) {
                    this.value -= STEP;
                    if (this.value < 0) {
                        this.value = 0;
                    }
                } else if (this.phase < 2) {
                    ++this.phase;
                }
                break;
            case 4:
                boolean raised = false;
                // The fall ends at the screen height for stateIndex 5, otherwise at the group's y
                // position.
                int fallTarget = this.stateIndex == 5 ? FixedPoint.fromInt(Scene.height) : ((Group)this.target).position[1];
                if (this.stateIndex == 4 || this.stateIndex == 8) {
                    this.sprite.tick();
                }

                boolean landed = false;
                // In whole units progress goes -8, -14, -18, -20, -20, -18 as the speed climbs
                // from -8 by 2, then keeps falling until it reaches fallTarget.
                if (this.progress < fallTarget) {
                    this.progress += this.fallSpeed;
                    this.fallSpeed += FixedPoint.fromInt(2);
                    ++this.frame;
                    if (this.frame >= 6) {
                        this.frame = 0;
                    }
                } else {
                    landed = true;
                }

                // A child counts as raised at once; a root lifts its offset by half a STEP per
                // update after passing a quarter of the fall, and is raised when it reaches the
                // maximum.
                raised = this.hasParent() ? true : this.value >= this.getMaxValue();
                if (!this.hasParent() && this.progress > fallTarget / 4 && this.value < this.getMaxValue()) {
                    this.value += STEP / 2;
                    this.sprite.setFrame(0);
                    if (this.value >= this.getMaxValue()) {
                        this.value = this.getMaxValue();
                        raised = true;
                    }
                }

                // Both conditions are needed before the disk settles back to state 0; a root with
                // a child then hands activation back to the child.
                if (landed && raised) {
                    this.value = this.getMaxValue();
                    this.deactivate();
                    if (!this.hasParent() && this.hasChild()) {
                        this.childActive = true;
                    }
                }
            case 1:
            case 3:
            case 5:
            }

            // The child is updated after its parent on every tick, whatever the parent's state.
            if (this.hasChild()) {
                this.child.onUpdate();
            }

        }
    }

    public final void paint(Graphics graphics) {
        MainCanvas.resetClip(graphics);
        // The own sprite is drawn at the offset in value, while base and prize use progress during
        // a fall so they follow it down.
        int[] screenPos = IntVectors.toScreen(this.getPosition());
        if (this.sprite != null) {
            this.sprite.draw(graphics, screenPos[0], screenPos[1] + FixedPoint.roundToInt(this.value));
        }

        if (this.stateIndex != 9) {
            int offset = this.state == 4 ? FixedPoint.roundToInt(this.progress) : FixedPoint.roundToInt(this.value);
            int frameId = this.getCurrentFrame();
            int x = screenPos[0];
            int y = screenPos[1] + offset;
            Animation base = images[getIndex(frameId)];
            base.setFrame(phase);
            base.draw(graphics, x, y);
            // A high-score frame uses frameId - 10: low-score indices take a tertiary image, and
            // nothing is drawn past its five entries; other indices take the secondary image for
            // their prize type. Other frames index secondaryImages directly.
            if (phase == 2) {
                Animation prize;
                if (ScoreRanges.isHighScore(frameId)) {
                    int prizeIndex = frameId - 10;
                    if (ScoreRanges.isLowScore(prizeIndex)) {
                        if (prizeIndex >= tertiaryImages.length) {
                            return;
                        }

                        prize = tertiaryImages[prizeIndex];
                    } else {
                        prize = secondaryImages[ScoreRanges.getPrizeType(prizeIndex)];
                    }
                } else {
                    prize = secondaryImages[frameId];
                }

                // Single-frame prizes keep their frame; animated ones follow frame.
                if (prize.getFrameCount() > 1) {
                    prize.setFrame(frame);
                }

                prize.draw(graphics, x, y);
            }

        }
    }

    public final void activateFlag() {
        // While the child is active the activation passes down to it, but a root still reloads its
        // timer from the target's speed delay.
        if (this.childActive) {
            this.child.activateFlag();
        } else {
            this.setState(2);
        }

        if (!this.hasParent()) {
            this.timer = this.target.getSpeedDelay();
        }

    }

    public final void deactivate() {
        // Returns to state 0; a root also leaves play and releases its target, while a child only
        // changes state.
        this.setState(0);
        if (!this.hasParent()) {
            this.active = false;
            this.releaseTarget();
        }

    }

    /**
     * True only when this disk and, recursively, its child are both in state 0.
     */
    public final boolean canRemove() {
        if (this.hasChild()) {
            return this.child.canRemove() && this.state == 0 ? true : false;
        } else {
            return this.state == 0 ? true : false;
        }
    }

    public final int[] getOrigin() {
        int[] position;
        // Hit-test point: the position with value added to y.
        return IntVectors.create((position = this.getPosition())[0], position[1] + this.value);
    }

    public final int[] getPosition() {
        if (this.stateIndex == 9) {
            return this.target.position;
        } else {
            // A child places itself by the target's part box and a root by its part data, each
            // added to the target position.
            int[] part = this.hasParent() ? this.target.getPartBox(this.partIndex) : this.target.getPartData(this.partIndex);
            return IntVectors.combine(this.target.position, part);
        }
    }

    public final boolean collidesWith(Walker walker) {
        if (this.stateIndex == 9) {
            // ring radii, from outer to inner; each ring reached raises the hit level
            int[] rings = new int[]{75, 48, 22};
            int[] origin;
            int level;
            // Only tested while the origin's y lies between -100 and Scene.height + 100, scaled
            // by fromInt.
            if ((origin = this.getOrigin())[1] >= FixedPoint.fromInt(-100) && origin[1] <= FixedPoint.fromInt(Scene.height + 100)) {
                int[] walkerPos = walker.getPosition();
                int distance = IntVectors.lengthSquared(origin[0] - walkerPos[0], origin[1] - walkerPos[1]);
                int reached = 0;

                // Rings are tested from outer to inner and the loop stops at the first miss, so a
                // distance between the 22 and 48 radii gives level 2, inside 22 gives 3, and
                // beyond 75 gives 0.
                for(int ring = 0; ring < rings.length && distance < FixedPoint.fromInt(rings[ring] * rings[ring]); ++ring) {
                    reached = ring + 1;
                }

                level = reached;
            } else {
                level = 0;
            }

            this.hitLevel = level;

            return this.hitLevel > 0 ? true : false;
        } else {
            this.hitFlag = false;
            boolean hit = false;
            // The stacked child is tested first; on a hit it runs its own onHit here while this
            // disk's hitFlag stays false, so onHit on this disk then does nothing.
            if (this.childActive) {
                hit |= this.child.collidesWith(walker);
                if (hit) {
                    System.out.println("triDisk on hit");
                    this.child.onHit();
                    return hit;
                }
            }

            // Only a disk in state 2 can be hit, and only while its origin x lies within 20 of the
            // screen edges.
            if (this.state != 2) {
                return false;
            } else {
                int[] origin;
                if ((origin = this.getOrigin())[0] >= FixedPoint.fromInt(-20) && origin[0] <= FixedPoint.fromInt(Scene.width + 20)) {
                    int[] walkerPos = walker.getPosition();
                    // The radius comes from getRange, e.g. frame id 1 maps to index 1 and a range
                    // of 17.
                    this.hitFlag = IntVectors.lengthSquared(origin[0] - walkerPos[0], origin[1] - walkerPos[1]) < FixedPoint.fromInt(this.getRange() * this.getRange());
                    hit |= this.hitFlag;
                    return hit;
                } else {
                    return false;
                }
            }
        }
    }

    public final void onHit() {
        // A ring target shows the frame for its hit level and spawns a projectile for the level
        // minus one, so level 3 spawns index 2.
        if (this.stateIndex == 9) {
            this.sprite.setFrame(this.hitLevel);
            this.spawnProjectile(this.hitLevel - 1);
        } else if (this.hitFlag) {
            // A hit child frees its parent: clearing childActive makes the parent's activateFlag
            // put the parent itself in state 2.
            this.setState(4);
            if (this.hasParent()) {
                this.parent.childActive = false;
                this.parent.activateFlag();
            }

            this.spawnAtCurrent();
        }

    }

    /**
     * A child's maximum offset is minus the y of its part box, and a root's is the fourth entry of
     * its sprite size.
     */
    private int getMaxValue() {
        if (this.hasParent()) {
            return -this.target.getPartBox(this.partIndex)[1];
        } else {
            return this.getSpriteSize()[3];
        }
    }

    private int getRange() {
        int frameId = this.getCurrentFrame();
        int index = getIndex(frameId);
        return RANGES[index];
    }

    private static int getIndex(int frameId) {
        // High-score frames always map to index 2; any other frame id must be 0 to 4 to index
        // INDEX_TABLE.
        return ScoreRanges.isHighScore(frameId) ? 2 : INDEX_TABLE[frameId];
    }

    public static void loadImages() {
        int i;
        // Sprite ids 0 to 2 fill images, ids 3 to 7 fill secondaryImages, and the tertiary set
        // uses the listed ids in order.
        images = new Animation[RANGES.length];

        for(i = 0; i < images.length; ++i) {
            images[i] = CarnivalStage.instance.createSprite(i);
        }

        secondaryImages = new Animation[INDEX_TABLE.length];

        for(i = 0; i < secondaryImages.length; ++i) {
            secondaryImages[i] = CarnivalStage.instance.createSprite(i + 3);
        }

        tertiaryImages = new Animation[5];
        int[] spriteIds = new int[]{29, 30, 31, 34, 35};

        for(int j = 0; j < tertiaryImages.length; ++j) {
            tertiaryImages[j] = CarnivalStage.instance.createSprite(spriteIds[j]);
        }

        CarnivalStage.instance.createSprite(33);
    }

    /**
     * Drops the shared art. paint before the next loadImages fails on the null arrays.
     */
    public static void unloadImages() {
        int i;
        for(i = 0; i < images.length; ++i) {
            images[i] = null;
        }

        images = null;

        for(i = 0; i < secondaryImages.length; ++i) {
            secondaryImages[i] = null;
        }

        secondaryImages = null;

        for(i = 0; i < tertiaryImages.length; ++i) {
            tertiaryImages[i] = null;
        }

        tertiaryImages = null;
    }
}
