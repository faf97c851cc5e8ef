import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Each animation frame is an index into tables where each part has its own sheet, sub-image, x/y
 * offset and transform.
 */
public final class Animation {

    private short frameIdx;

    private boolean looping = true;

    private boolean finished = false;

    private int animId;

    private SpriteSheet data;

    private int counter;

    private int totalTicks;

    public Animation(SpriteSheet data, int id) {
        this.data = data;
        animId = id;
        setFrame(0);
        computeTotalTicks();
        loadFrameParts();
    }

    /*
     * Queries the width of every part of the first frame.
     */
    private void loadFrameParts() {
        int blockCount = data.tileIds[data.vertexIds[animId][0]].length;

        for (short idx = 0; idx < blockCount; idx++) {
            data.frames[data.tileIds[data.vertexIds[animId][0]][idx]].getFrameWidth(data.tileFlags[data.vertexIds[animId][0]][idx]);
        }
    }

    /* Returns the total frames this animation displays.
     */
    public final int getFrameCount() {
        return data.vertexIds[animId].length;
    }

    /**
     * Each frame shows for its offset plus one ticks: offsets {2,0,1} give 3+1+2 = 6.
     */
    private void computeTotalTicks() {
        totalTicks = 0;

        for (int i = 0; i < getFrameCount(); i++) {
            totalTicks += data.vertexOffsets[animId][i] + 1;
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
        if (frameIdx == data.vertexIds[animId].length - 1) {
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
    public final void draw(Graphics canvas, int posX, int posY) {
        drawFrame(canvas, posX, posY, 0);
    }

    public final void drawFrame(Graphics canvas, int posX, int posY, int frameFlags) {
        int partCount = data.tileIds[data.vertexIds[animId][frameIdx]].length;

        for (short idx = 0; idx < partCount; idx++) {
            SheetImage eximage = data.frames[data.tileIds[data.vertexIds[animId][frameIdx]][idx]];
            byte partIndex = data.tileFlags[data.vertexIds[animId][frameIdx]][idx];
            int partX = data.tileX[data.vertexIds[animId][frameIdx]][idx];
            int partY = data.tileY[data.vertexIds[animId][frameIdx]][idx];
            // The XOR lets a whole-frame flip cancel a part's own stored flip.
            int renderFlags = frameFlags ^ data.tileLayers[data.vertexIds[animId][frameIdx]][idx];

            // bit 1: horizontal flip
            if ((frameFlags & 1) != 0) {
                // Mirroring the span [x, x+w] gives [-x-w, -x]: x=3, w=10 becomes -13.
                partX = -partX - eximage.getFrameWidth(partIndex);
            }

            // bit 2: vertical flip
            if ((frameFlags & 2) != 0) {
                // Height comes from frame rect entry 3, or from the whole image for a single-frame
                // sheet. A bad index gives -1 here, then throws below.
                partY = -partY - (partIndex >= 0 && partIndex < eximage.frameCount ? eximage.frameCount == 1 ? eximage.image.getHeight() : (int) eximage.frames[partIndex][3] : -1);
            }

            int transform = renderFlags;
            int drawX = posX + partX;
            int drawY = posY + partY;
            byte partIndex2 = partIndex;
            SheetImage eximage2 = eximage;

            // Checked before any drawing, so an invalid part aborts the rest of the frame.
            if (partIndex2 < 0 || partIndex2 >= eximage2.frameCount) {
                throw new IndexOutOfBoundsException("the index [" + partIndex2 + "] is not valid for this eximage with the total frame [" + eximage2.frameCount + "].");
            }

            // Values 0-3 mean none, mirror, vertical flip and both flips; any other value draws
            // nothing.
            switch (transform) {
                case 0:
                    // A single-frame sheet draws the whole image and ignores its frames table.
                    if (eximage2.frameCount == 1) {
                        canvas.drawRegion(eximage2.image, 0, 0, eximage2.image.getWidth(), eximage2.image.getHeight(), Sprite.TRANS_NONE, drawX, drawY, 0);
                    } else {
                        canvas.drawRegion(eximage2.image, eximage2.frames[partIndex2][0], eximage2.frames[partIndex2][1], eximage2.frames[partIndex2][2], eximage2.frames[partIndex2][3], Sprite.TRANS_NONE, drawX, drawY, 0);
                    }
                    break;
                case 1:
                    if (eximage2.frameCount == 1) {
                        canvas.drawRegion(eximage2.image, 0, 0, eximage2.image.getWidth(), eximage2.image.getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, 0);
                    } else {
                        canvas.drawRegion(eximage2.image, eximage2.frames[partIndex2][0], eximage2.frames[partIndex2][1], eximage2.frames[partIndex2][2], eximage2.frames[partIndex2][3], Sprite.TRANS_MIRROR, drawX, drawY, 0);
                    }
                    break;
                case 2:
                    if (eximage2.frameCount == 1) {
                        canvas.drawRegion(eximage2.image, 0, 0, eximage2.image.getWidth(), eximage2.image.getHeight(), Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                    } else {
                        canvas.drawRegion(eximage2.image, eximage2.frames[partIndex2][0], eximage2.frames[partIndex2][1], eximage2.frames[partIndex2][2], eximage2.frames[partIndex2][3], Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                    }
                    break;
                case 3:
                    if (eximage2.frameCount == 1) {
                        canvas.drawRegion(eximage2.image, 0, 0, eximage2.image.getWidth(), eximage2.image.getHeight(), Sprite.TRANS_ROT180, drawX, drawY, 0);
                    } else {
                        canvas.drawRegion(eximage2.image, eximage2.frames[partIndex2][0], eximage2.frames[partIndex2][1], eximage2.frames[partIndex2][2], eximage2.frames[partIndex2][3], Sprite.TRANS_ROT180, drawX, drawY, 0);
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
        // The counter holds the extra ticks left on this frame. An offset of 2 keeps a frame for 3
        // ticks.
        if (counter == 0) {
            if (isLastFrame()) {
                if (looping) {
                    setFrame(0);
                } else {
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
                    setFrame(data.vertexIds[animId].length - 1);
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
        // Throws rather than clamping. Any change of frame clears finished and reloads that
        // frame's hold count.
        if (idx < 0 || idx >= getFrameCount()) {
            throw new IndexOutOfBoundsException("the index [" + idx + "] is not valid for this animation with the total frame [" + getFrameCount() + "].");
        }

        finished = false;
        frameIdx = (short) idx;
        counter = data.vertexOffsets[animId][frameIdx];
    }

    public final int getFrameIndex() {
        return frameIdx;
    }
}
