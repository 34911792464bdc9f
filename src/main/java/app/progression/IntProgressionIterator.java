package app.progression;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    public final int last;
    public int next;
    public boolean hasNext;
    public final int step;

    public IntProgressionIterator(int first, final int last, final int step) {
        this.step = step;
        this.last = last;
        boolean hasNext;
        if (step > 0) {
            hasNext = first > last;
        } else {
            hasNext = first < last;
        }

        this.hasNext = !hasNext;
        if (!this.hasNext) {
            first = last;
        }

        this.next = first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final int nextInt() {
        int next = this.next;
        if (next == this.last) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = next + this.step;
        }

        return next;
    }
}
