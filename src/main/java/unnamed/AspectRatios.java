/*
 * Reduces a size to lowest terms through its greatest common divisor; the result's width and
 * height are the ratio's terms.
 */
package unnamed;

/** Aspect ratios as sizes reduced to lowest terms: 4000x3000 gives 4:3. */
public final class AspectRatios {
    public static CameraSize reduce(CameraSize size) {
        int a = size.width;
        int b = size.height;
        // Euclid's algorithm: 4000,3000 goes to 3000,1000, then to 1000,0, leaving a as 1000.
        while (b != 0) {
            int r = a % b;
            a = b;
            b = r;
        }
        return new CameraSize(size.width / a, size.height / a);
    }

    public static int numerator(CameraSize ratio) {
        return ratio.width;
    }

    public static int denominator(CameraSize ratio) {
        return ratio.height;
    }
}
