package app.progression;

import app.progression.a_2;

public final class IntRange extends a_2 {
    public static final IntRange.Companion companion = new IntRange.Companion();
    public static final IntRange EMPTY;

    public final boolean contains(int value) {
        return this.c <= value && value <= this.d;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if ((this.isEmpty()) && (((IntRange)other).isEmpty())) {
                return true;
            } else {
                return this.c == ((IntRange)other).c && this.d == ((IntRange)other).d;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.isEmpty() ? -1 : this.c * 31 + this.d;
    }

    @Override
    public boolean isEmpty() {
        return this.c > this.d;
    }

    @Override
    public String toString() {
        return this.c + ".." + this.d;
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    static {
        EMPTY = new IntRange(1, 0);
    }

    public static final class Companion {
    }
}
