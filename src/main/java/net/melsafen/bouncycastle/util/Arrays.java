/*
 * Static byte-array helpers: an equality check that stops at the first differing byte, an equality
 * check that reads every byte of equal-length arrays before answering, a content hash, and a
 * read-only iterator over an object array.
 */
package net.melsafen.bouncycastle.util;

import java.util.NoSuchElementException;

public final class Arrays {
    /**
     * The same reference, including both null, counts as equal. One null array or different
     * lengths give false.
     */
    public static boolean areEqual(byte[] a, byte[] b) {
        boolean equal = false;
        if(a == b) {
            equal = true;
        } else if(a != null && b != null) {
            if(a.length != b.length) {
                return equal;
            }

            for(int i = 0; i != a.length; ++i) {
                if(a[i] != b[i]) {
                    return equal;
                }
            }

            equal = true;
        }

        return equal;
    }

    public static boolean constantTimeAreEqual(byte[] a, byte[] b) {
        boolean equal = false;
        if(a == b) {
            equal = true;
        } else if(a != null && b != null) {
            if(a.length != b.length) {
                return equal;
            }

            int diff = 0;

            for(int i = 0; i != a.length; ++i) {
                // Each XOR is zero only where the bytes match, so diff stays zero only if every
                // pair matched. There is no early exit, so the loop count depends only on the
                // length.
                diff |= a[i] ^ b[i];
            }

            if(diff == 0) {
                equal = true;
            }
        }

        return equal;
    }

    public static int hash(byte[] data) {
        if(data == null) {
            return 0;
        } else {
            int i = data.length;
            int hc;

            // Starts at length+1 and walks from the last byte to the first, multiplying by 257 and
            // then XORing in each sign-extended byte. For example, {1} gives hc=2, then 2*257^1 =
            // 515. An empty array gives 1, and null gives 0.
            for(hc = i + 1; --i >= 0; hc = hc * 257 ^ data[i]) {
                ;
            }

            return hc;
        }
    }

    /**
     * position is the next index to return and is never reset, so each instance walks the array
     * once, in index order.
     */
    public static class Iterator<T> implements java.util.Iterator<T> {
        private final T[] array;
        private int position = 0;

        public Iterator(T[] array) {
            this.array = array;
        }

        public boolean hasNext() {
            return this.position < this.array.length;
        }

        public T next() {
            if(this.position == this.array.length) {
                throw new NoSuchElementException("Out of elements: " + this.position);
            } else {
                return this.array[this.position++];
            }
        }

        public void remove() {
            throw new UnsupportedOperationException("Cannot remove element from an Array.");
        }
    }
}
