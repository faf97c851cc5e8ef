public final class TimeFormat {
    /**
     * Minutes and two-digit seconds: 65 gives "1:05".
     */
    public static String formatTime(short seconds) {
        int rest = seconds % 60;
        return seconds / 60 + (rest < 10 ? ":0" : ":") + rest;
    }
}
