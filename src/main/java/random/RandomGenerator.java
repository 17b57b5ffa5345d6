/*
 * Random number source with one abstract double draw and one abstract int draw, plus a range
 * method built on the double draw. DEFAULT forwards every call to a shared
 * ThreadLocalRandomSource, so each calling thread draws from its own java.util.Random. The
 * forwarding happens at call time, so DEFAULT being created before delegate in the static
 * initialiser does not matter.
 */
package random;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.RandomKt;

import java.io.Serializable;

public abstract class RandomGenerator {
    public static final SerializableRandomDelegate DEFAULT = new SerializableRandomDelegate(null);
    private static final RandomGenerator delegate = new ThreadLocalRandomSource();

    public static final class SerializableRandomDelegate extends RandomGenerator implements Serializable {
        public SerializableRandomDelegate(DefaultConstructorMarker marker) {
            this();
        }

        private SerializableRandomDelegate() {
        }

        @Override
        public double nextDouble2() {
            return RandomGenerator.getDelegate().nextDouble2();
        }

        @Override
        public double nextDoubleInRange(double from, double until) {
            return RandomGenerator.getDelegate().nextDoubleInRange(from, until);
        }

        @Override
        public int nextInt2() {
            return RandomGenerator.getDelegate().nextInt2();
        }
    }

    public static final RandomGenerator getDelegate() {
        return delegate;
    }

    public abstract double nextDouble2();

    public double nextDoubleInRange(double from, double until) {
        double result;
        RandomKt.checkRangeBounds(from, until);
        double size = until - from;
        // For example, from -Double.MAX_VALUE to Double.MAX_VALUE gives an infinite span even
        // though both ends are finite.
        if (Double.isInfinite(size) && !Double.isInfinite(from) && !Double.isNaN(from) && !Double.isInfinite(until) && !Double.isNaN(until)) {
            // The span overflows a double, so scale both halves separately.
            double nextDouble = nextDouble2();
            double d = 2;
            // Halving each bound keeps the difference finite, and adding r twice restores the full
            // scale.
            double r = nextDouble * ((until / d) - (from / d));
            result = (from + r) + r;
        } else {
            result = from + (nextDouble2() * size);
        }
        // Rounding can make the sum reach until. It is then replaced by the largest double below
        // until, so the result stays strictly below the upper bound.
        return result >= until ? Math.nextAfter(until, Double.NEGATIVE_INFINITY) : result;
    }

    public abstract int nextInt2();
}
