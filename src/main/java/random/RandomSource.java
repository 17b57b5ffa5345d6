/*
 * Implements both draws by asking the subclass for a Random through getRandom on every call.
 */
package random;

import java.util.Random;

public abstract class RandomSource extends RandomGenerator {
    @Override
    public double nextDouble2() {
        return getRandom().nextDouble();
    }

    @Override
    public int nextInt2() {
        return getRandom().nextInt();
    }

    public abstract Random getRandom();
}
