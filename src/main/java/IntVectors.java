/**
 * Static helpers for two-element int vectors whose components are fixed-point values handled by
 * FixedPoint. They build, copy, add, rotate and measure vectors, and toScreen rounds both
 * components to whole pixels. The size and null checks only print a message and then carry on.
 */
public final class IntVectors {
   public static int[] copy(int[] source) {
      int[] result = new int[2];
      set(result, source);
      return result;
   }

   public static int[] create(int x, int y) {
      int[] result = new int[2];
      result[0] = x;
      result[1] = y;
      return result;
   }

   public static int[] toScreen(int[] vector) {
      return create(FixedPoint.roundToInt(vector[0]), FixedPoint.roundToInt(vector[1]));
   }

   public static void set(int[] target, int[] source) {
      if (target.length != source.length) {
         System.out.println("Error: different dimension Vector could not be evaluate.");
      }

      // Copies target.length entries, so a shorter source still throws after the message is
      // printed.
      for (int i = 0; i < target.length; ++i) {
         target[i] = source[i];
      }

   }

   public static void set(int[] target, int x, int y) {
      if (target == null) {
         System.out.println("a can not be null");
      }

      target[0] = x;
      target[1] = y;
   }

   public static int[] combine(int[] first, int[] second) {
      // The result takes first's length; second needs at least as many entries.
      int[] result = new int[first.length];

      for (int i = 0; i < first.length; ++i) {
         result[i] = FixedPoint.add(first[i], second[i]);
      }

      return result;
   }

   public static void combineInPlace(int[] target, int[] other) {
      for (int i = 0; i < target.length; ++i) {
         target[i] = FixedPoint.add(target[i], other[i]);
      }

   }

   public static int magnitude(int[] vector) {
      if (vector.length != 2) {
         System.out.println("You should not getMod from a vct which islarger than 3 dim");
      }

      int x = vector[0];
      int y = vector[1];
      return FixedPoint.sqrt(lengthSquared(x, y));
   }

   /**
    * Returns the sum of squares; magnitude takes its square root.
    */
   public static int lengthSquared(int x, int y) {
      return FixedPoint.square(x) + FixedPoint.square(y);
   }

   public static void rotate(int[] vector, int cos, int sin) {
      // Rotation by an angle given as fixed-point cos and sin. The copy keeps the old x for the y
      // line, which would otherwise use the already rotated x.
      int[] original = copy(vector);
      vector[0] = FixedPoint.mul(cos, original[0]) - FixedPoint.mul(sin, original[1]);
      vector[1] = FixedPoint.mul(sin, original[0]) + FixedPoint.mul(cos, original[1]);
   }
}
