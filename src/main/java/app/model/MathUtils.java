/*
 * Integer helpers: an int addition that throws on overflow, and a wrap of any int into 0..65535.
 */
package app.model;

public abstract class MathUtils {

    public static int checkedAdd(int a, int b) {
        long sum = (long) a + b;
        int result = (int) sum;

        // Widening to long gives the true sum, e.g. 2147483647 + 1 is 2147483648 in the long but
        // -2147483648 in the int, so they differ and the method throws.
        if (sum != result) {
            throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
        }

        return result;
    }

    // Maps the value into the range 0..65535.
    public static int toUnsignedShort(int value) {
        // Java's % keeps the dividend's sign, so -1 % 65536 is -1, and adding 65536 gives 65535.
        int remainder = value % 65536;
        if (remainder >= 0) {
            return remainder;
        }
        return remainder + 65536;
    }
}
