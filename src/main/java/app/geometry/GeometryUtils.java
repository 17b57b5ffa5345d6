/*
 * Static helpers for Euclidean distance, rounding and summing.
 */
package app.geometry;

public abstract class GeometryUtils {
    public static float distance(float originX, float originY, float pointX, float pointY) {
        double dx = originX - pointX;
        double dy = originY - pointY;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float distance(int originX, int originY, int pointX, int pointY) {
        double dx = originX - pointX;
        double dy = originY - pointY;
        return (float) Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Rounds half away from zero, since the int cast truncates toward zero: 2.5 gives 3, -2.5
     * gives -3 and 2.4 gives 2.
     */
    public static int round(float value) {
        return (int) (value + (value < 0.0f ? -0.5f : 0.5f));
    }

    /**
     * An empty array gives 0; the total wraps around on int overflow.
     */
    public static int sum(int[] values) {
        int sum = 0;
        for (int i : values) {
            sum += i;
        }
        return sum;
    }
}
