/*
 * Picks a random BigInteger between min and max, inclusive, using the supplied SecureRandom.
 */
package net.melsafen.bouncycastle.util;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class BigIntegers {
    private static final BigInteger ZERO = BigInteger.valueOf(0L);

    public static BigInteger randomRange(BigInteger min, BigInteger max, SecureRandom random) {
        BigInteger result;
        int cmp = min.compareTo(max);
        // Equal bounds return min without drawing. A min greater than max throws.
        if(cmp >= 0) {
            if(cmp > 0) {
                throw new IllegalArgumentException("\'min\' may not be greater than \'max\'");
            } else {
                result = min;
                return result;
            }
        } else {
            BigInteger x;
            // A large min draws from [0, max-min] and shifts by min. For example, min=200 and
            // max=255 are both 8 bits, and 8 > 4, so it draws in [0,55] and adds 200.
            if(min.bitLength() > max.bitLength() / 2) {
                result = randomRange(ZERO, max.subtract(min), random);
                return result.add(min);
            } else {
                // Up to 1000 tries, each drawing max.bitLength() random bits and keeping the first
                // value that falls in range.
                for(int i = 0; i < 1000; ++i) {
                    x = new BigInteger(max.bitLength(), random);
                    if(x.compareTo(min) >= 0 && x.compareTo(max) <= 0) {
                        result = x;
                        return result;
                    }
                }

                // After 1000 misses it adds min to a value with one bit fewer than max-min, which
                // keeps the result below max.
                result = (new BigInteger(max.subtract(min).bitLength() - 1, random)).add(min);
                return result;
            }
        }
    }
}
