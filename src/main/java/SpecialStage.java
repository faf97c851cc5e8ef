/**
 * A BB gun target whose parts ride its track: a profile of move points, ordered by x, that the
 * parts travel along in direction, spaced evenly and wrapping round at its ends. Type 13 is the
 * timer target: its sprite plays once each time Stage.triggerTimer restarts it.
 */
public final class SpecialStage extends Target {
    public int direction;
    private int scroll;

    public SpecialStage(int type) {
        super(type);
    }

    /**
     * A negative speed sends the parts the other way.
     */
    public final void init() {
        super.init();
        direction = getSpeedUnit() < 0 ? -1 : 1;
        scroll = 0;
        if (typeId == 13) {
            // Parked on its last frame, finished, until the first restart.
            sprite = CarnivalStage.instance.createSprite(getSpriteIds()[0]);
            sprite.stopLooping(false);
            sprite.setFrame(sprite.getFrameCount() - 1);
            sprite.tick();
        }
    }

    public final void updateParts() {
        super.updateParts();
        scroll += getSpeedUnit();
        if (typeId == 13) {
            sprite.tick();
        }
    }

    public final int[] getPartPosition(int i) {
        return hasMotion() ? getPoint(getColumn(i)) : super.getPartPosition(i);
    }

    /**
     * The column, in whole pixels from the target position, where part partIndex is now.
     */
    public final int getColumn(int partIndex) {
        if (!hasMotion()) {
            return FixedPoint.roundToInt(super.getPartPosition(partIndex)[0]);
        }
        int span = trackSpan();
        int count = parts == null ? 1 : parts.length;
        return FixedPoint.roundToInt(scroll) + partIndex * span / count;
    }

    /**
     * The fixed-point point of the track at column, its height taken between the move points on
     * either side. Columns past either end wrap round.
     */
    public final int[] getPoint(int column) {
        if (!hasMotion()) {
            return IntVectors.create(FixedPoint.fromInt(column), 0);
        }
        int start = FixedPoint.roundToInt(getMovePoint(0)[0]);
        int span = trackSpan();
        int x = span > 0 ? start + ((column - start) % span + span) % span : start;
        int fx = FixedPoint.fromInt(x);
        for (int i = 0; i < getMoveCount() - 1; i++) {
            int[] from = getMovePoint(i);
            int[] to = getMovePoint(i + 1);
            if (fx >= from[0] && fx <= to[0] && to[0] > from[0]) {
                return IntVectors.create(fx, from[1] + FixedPoint.div(FixedPoint.mul(to[1] - from[1], fx - from[0]), to[0] - from[0]));
            }
        }
        return IntVectors.create(fx, getMovePoint(0)[1]);
    }

    private int trackSpan() {
        return FixedPoint.roundToInt(getMovePoint(getMoveCount() - 1)[0] - getMovePoint(0)[0]);
    }
}
