/**
 * Counts down whole seconds of wall time. update() takes off the time since the previous update;
 * after pause() the next update only restarts the count, so time spent paused is not taken off.
 */
public final class CountdownTimer {
    private long remaining;
    /**
     * Time of the previous update, or -1 while paused.
     */
    private long lastUpdate = -1;

    public final void start(int seconds) {
        remaining = seconds * 1000L;
        lastUpdate = -1;
    }

    public final void update() {
        long now = System.currentTimeMillis();
        if (lastUpdate != -1) {
            remaining -= now - lastUpdate;
            if (remaining < 0) {
                remaining = 0;
            }
        }
        lastUpdate = now;
    }

    public final void pause() {
        lastUpdate = -1;
    }

    public final boolean isExpired() {
        return remaining <= 0;
    }

    /**
     * Seconds left, rounded up: 1500 ms left gives 2.
     */
    public final int seconds() {
        return (int) ((remaining + 999) / 1000);
    }

    public final String toString() {
        return TimeFormat.formatTime((short) seconds());
    }
}
