/**
 * Fixed-point arithmetic with 12 fraction bits: 4096 is 1.0, so fromInt(3) is 12288.
 */
public final class FixedPoint {
    private static final int SHIFT = 12;
    private static final int ONE = 1 << SHIFT;

    public static int fromInt(int value) {
        return value << SHIFT;
    }

    /**
     * Rounds half away from zero: 6144 (1.5) gives 2 and -6144 gives -2.
     */
    public static int roundToInt(int value) {
        return value >= 0 ? (value + (ONE >> 1)) >> SHIFT : -((-value + (ONE >> 1)) >> SHIFT);
    }

    public static int add(int a, int b) {
        return a + b;
    }

    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> SHIFT);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << SHIFT) / b);
    }

    public static int square(int value) {
        return mul(value, value);
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Square root of a fixed-point value, as a fixed-point value: fromInt(4) gives fromInt(2).
     * Negative values give 0.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        // sqrt(v / ONE) * ONE = sqrt(v * ONE), taken on whole numbers by Newton's method.
        long n = (long) value << SHIFT;
        long root = n;
        long next = (root + 1) >> 1;
        while (next < root) {
            root = next;
            next = (root + n / root) >> 1;
        }
        return (int) root;
    }
}
