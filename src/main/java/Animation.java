/*
 * Plays a frame-based animation from a SpriteSheet, where each frame index selects a frame group
 * whose parts are image regions with offsets and flip bits. setFrame loads the hold count for a
 * frame, and tick or tickBack count that hold down to zero before stepping forward or back. At the
 * end they wrap when looping, or set finished otherwise. drawFrame renders every part of the
 * current frame relative to a position, moving part offsets for flips and combining the caller's
 * flip bits with each part's own.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Animation {

    /**
     * Index into frameGroups[animId]; only setFrame assigns it, after checking it is in range, so
     * it stays between 0 and getFrameCount() - 1.
     */
    private short frameIdx;

    private boolean looping = true;

    private boolean finished = false;

    private int animId;

    private SpriteSheet data;

    /**
     * Calls left on the current frame before tick or tickBack move on, so a frame with hold h is
     * shown for h + 1 calls.
     */
    private int counter;

    /**
     * Length of one full pass in calls, counting each frame as its hold plus one; holds {2, 0, 1}
     * give 3 + 1 + 2 = 6.
     */
    private int totalTicks;

    public Animation(SpriteSheet data, int id) {
        this.data = data;
        animId = id;
        // setFrame(0) throws IndexOutOfBoundsException when the animation has no frames, and it
        // also loads the first hold into counter.
        setFrame(0);
        computeTotalTicks();
        loadFrameParts();
    }

    /*
     * Queries the width of every part of the first frame.
     */
    private void loadFrameParts() {
        int partCount = data.tileImages[data.frameGroups[animId][0]].length;

        for (short idx = 0; idx < partCount; idx++) {
            data.images[data.tileImages[data.frameGroups[animId][0]][idx]].getFrameWidth(data.tileFrames[data.frameGroups[animId][0]][idx]);
        }
    }

    /* Returns the total frames this animation displays.
     */
    public final int getFrameCount() {
        return data.frameGroups[animId].length;
    }

    private void computeTotalTicks() {
        totalTicks = 0;

        for (int i = 0; i < getFrameCount(); i++) {
            totalTicks += data.frameHolds[animId][i] + 1;
        }
    }
    /*
     * True if the animation is at the first frame, or false otherwise.
     */

    public final boolean isFirstFrame() {
        if (frameIdx == 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * True if the animation is at the last frame, or false otherwise.
     */
    public final boolean isLastFrame() {
        if (frameIdx == data.frameGroups[animId].length - 1) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Turns looping off; the flag is ignored.
     */
    public final void stopLooping(boolean flag) {
        looping = false;
    }

    /*
     * Returns if the animation has finished or not.
     */
    public final boolean isFinished() {
        return finished;
    }

    /*
     * Draws the animation at (x,y) on the given graphics.
     */
    public final void draw(Graphics g, int posX, int posY) {
        drawFrame(g, posX, posY, 0);
    }

    public final void drawFrame(Graphics g, int posX, int posY, int frameFlags) {
        // The frame group for the current frame indexes all the per-part arrays (images, frames,
        // offsets, flips) in parallel, so they must have the same length for a group.
        int partCount = data.tileImages[data.frameGroups[animId][frameIdx]].length;

        for (short idx = 0; idx < partCount; idx++) {
            SheetImage sheetImage = data.images[data.tileImages[data.frameGroups[animId][frameIdx]][idx]];
            byte partIndex = data.tileFrames[data.frameGroups[animId][frameIdx]][idx];
            int partX = data.tileX[data.frameGroups[animId][frameIdx]][idx];
            int partY = data.tileY[data.frameGroups[animId][frameIdx]][idx];
            // XOR lets the caller's flip cancel a part's own flip: a part stored mirrored (1)
            // drawn with frameFlags 1 gives transform 0 and appears unmirrored.
            int transform = frameFlags ^ data.tileFlips[data.frameGroups[animId][frameIdx]][idx];

            // bit 1: horizontal flip
            if ((frameFlags & 1) != 0) {
                // Mirrors the part about posX: a part at x 4 with width 10 covers 4..14 and,
                // flipped, moves to -14, covering -14..-4.
                partX = -partX - sheetImage.getFrameWidth(partIndex);
            }

            // bit 2: vertical flip
            if ((frameFlags & 2) != 0) {
                // The part height comes from the whole image when the SheetImage has one frame, or
                // from the region table's fourth entry otherwise.
                partY = -partY - (partIndex >= 0 && partIndex < sheetImage.frameCount ? sheetImage.frameCount == 1 ? sheetImage.image.getHeight() : sheetImage.frames[partIndex][3] : -1);
            }

            int drawX = posX + partX;
            int drawY = posY + partY;

            // Single-frame images still need partIndex 0, because frameCount is 1.
            if (partIndex < 0 || partIndex >= sheetImage.frameCount) {
                throw new IndexOutOfBoundsException("the index [" + partIndex + "] is not valid for this eximage with the total frame [" + sheetImage.frameCount + "].");
            }

            // Transform 0 draws as stored, 1 mirrors horizontally, 2 (mirror plus 180 rotation)
            // flips vertically, and 3 (180 rotation) flips both ways; any other value draws
            // nothing for that part.
            switch (transform) {
                case 0:
                    // A one-frame image is drawn whole, without reading its region table.
                    if (sheetImage.frameCount == 1) {
                        g.drawRegion(sheetImage.image, 0, 0, sheetImage.image.getWidth(), sheetImage.image.getHeight(), Sprite.TRANS_NONE, drawX, drawY, 0);
                    } else {
                        g.drawRegion(sheetImage.image, sheetImage.frames[partIndex][0], sheetImage.frames[partIndex][1], sheetImage.frames[partIndex][2], sheetImage.frames[partIndex][3], Sprite.TRANS_NONE, drawX, drawY, 0);
                    }
                    break;
                case 1:
                    if (sheetImage.frameCount == 1) {
                        g.drawRegion(sheetImage.image, 0, 0, sheetImage.image.getWidth(), sheetImage.image.getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, 0);
                    } else {
                        g.drawRegion(sheetImage.image, sheetImage.frames[partIndex][0], sheetImage.frames[partIndex][1], sheetImage.frames[partIndex][2], sheetImage.frames[partIndex][3], Sprite.TRANS_MIRROR, drawX, drawY, 0);
                    }
                    break;
                case 2:
                    if (sheetImage.frameCount == 1) {
                        g.drawRegion(sheetImage.image, 0, 0, sheetImage.image.getWidth(), sheetImage.image.getHeight(), Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                    } else {
                        g.drawRegion(sheetImage.image, sheetImage.frames[partIndex][0], sheetImage.frames[partIndex][1], sheetImage.frames[partIndex][2], sheetImage.frames[partIndex][3], Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                    }
                    break;
                case 3:
                    if (sheetImage.frameCount == 1) {
                        g.drawRegion(sheetImage.image, 0, 0, sheetImage.image.getWidth(), sheetImage.image.getHeight(), Sprite.TRANS_ROT180, drawX, drawY, 0);
                    } else {
                        g.drawRegion(sheetImage.image, sheetImage.frames[partIndex][0], sheetImage.frames[partIndex][1], sheetImage.frames[partIndex][2], sheetImage.frames[partIndex][3], Sprite.TRANS_ROT180, drawX, drawY, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * Advances the animation one frame.
     */
    public final void tick() {
        // The hold counts down first, and the frame changes only on the call after counter reaches
        // zero.
        if (counter == 0) {
            if (isLastFrame()) {
                if (looping) {
                    setFrame(0);
                } else {
                    // The index stays on the last frame, and finished stays true until setFrame
                    // runs again.
                    finished = true;
                }
            } else {
                setFrame(frameIdx + 1);
            }
        } else {
            counter--;
        }
    }

    /*
     * Moves the animation back one frame.
     */
    public final void tickBack() {
        if (counter == 0) {
            if (isFirstFrame()) {
                if (looping) {
                    // Backward playback wraps from the first frame to the last.
                    setFrame(data.frameGroups[animId].length - 1);
                } else {
                    finished = true;
                }
            } else {
                setFrame(frameIdx - 1);
            }
        } else {
            counter--;
        }
    }

    /*
     * Set current frame.
     */
    public final void setFrame(int idx) {
        if (idx < 0 || idx >= getFrameCount()) {
            throw new IndexOutOfBoundsException("the index [" + idx + "] is not valid for this animation with the total frame [" + getFrameCount() + "].");
        }

        // Clearing finished here lets any setFrame call restart a non-looping animation that has
        // ended.
        finished = false;
        frameIdx = (short) idx;
        // Each frame change reloads its own hold, so frames can have different lengths.
        counter = data.frameHolds[animId][frameIdx];
    }

    public final int getFrameIndex() {
        return frameIdx;
    }
}
