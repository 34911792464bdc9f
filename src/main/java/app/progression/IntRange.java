/*
 * Closed int range with step 1, built on IntProgression's first and last values, with value
 * equality in which every empty range equals every other.
 */
package app.progression;

import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
    public static final IntRange.Companion companion = new IntRange.Companion();
    public static final IntRange EMPTY;

    public final boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Empty ranges compare equal whatever their bounds, so 1..0 equals 5..2.
            if ((this.isEmpty()) && (((IntRange)other).isEmpty())) {
                return true;
            } else {
                return getFirst() == ((IntRange)other).getFirst() && getLast() == ((IntRange)other).getLast();
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Returns -1 for every empty range so that hashes agree with equals. For 2..3 the hash is
        // 2*31+3 = 65.
        return this.isEmpty() ? -1 : getFirst() * 31 + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    static {
        // 1..0 is empty because first exceeds last, yet toString still prints "1..0".
        EMPTY = new IntRange(1, 0);
    }

    public static final class Companion {
    }
}
