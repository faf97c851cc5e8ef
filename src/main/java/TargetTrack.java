/**
 * A target that travels along its track: the move points of its type, taken in turn as a closed
 * path relative to the device origin. phase is the distance travelled and drift the speed, both
 * in fixed point.
 */
public class TargetTrack extends Target {
    public int hits;
    public int phase;
    public int drift;

    public TargetTrack(int type) {
        super(type);
    }

    /**
     * The device timer sets how far along its track the target starts, and a negative speed runs
     * it backwards, drawn mirrored.
     */
    public void init() {
        super.init();
        phase = FixedPoint.fromInt(getStartPhase());
        drift = getSpeedUnit();
        flipped = drift < 0;
    }

    public void resetCounters() {
        super.resetCounters();
        hits = 0;
    }

    public void updateParts() {
        super.updateParts();
        moveAlongTrack();
    }

    /**
     * The movement step: advances phase by drift and places the target at that distance along
     * its track. A target without move points stays where it is.
     */
    public void moveAlongTrack() {
        if (!hasMotion()) {
            return;
        }
        phase += drift;
        int length = 0;
        for (int i = 0; i < getMoveCount(); i++) {
            length += segmentLength(i);
        }
        int[] point = getMovePoint(0);
        if (length > 0) {
            int left = phase % length;
            if (left < 0) {
                left += length;
            }
            for (int i = 0; ; i++) {
                int segment = segmentLength(i);
                if (segment > 0 && left <= segment) {
                    int[] from = getMovePoint(i);
                    int[] to = getMovePoint(i + 1);
                    point = IntVectors.create(from[0] + FixedPoint.div(FixedPoint.mul(to[0] - from[0], left), segment),
                            from[1] + FixedPoint.div(FixedPoint.mul(to[1] - from[1], left), segment));
                    break;
                }
                left -= segment;
            }
        }
        IntVectors.set(position, IntVectors.combine(CarnivalStage.instance.levelData.getDevice(index).origin, point));
    }

    private int segmentLength(int i) {
        int[] from = getMovePoint(i);
        int[] to = getMovePoint(i + 1);
        return IntVectors.magnitude(IntVectors.create(to[0] - from[0], to[1] - from[1]));
    }
}
