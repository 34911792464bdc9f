/*
 * Walks an int progression from a first value toward an inclusive last value by a fixed step,
 * which may be positive or negative. The constructor decides once whether the progression is
 * empty, and nextInt then returns values until it has returned the one equal to last.
 */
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
        boolean empty;
        if (step > 0) {
            empty = first > last;
        } else {
            empty = first < last;
        }

        this.hasNext = !empty;
        // An empty progression is parked at last with hasNext false, so the first nextInt throws.
        // For example, first 5, last 3, step 1 is empty.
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
        // Reaching last turns hasNext off, so for 1..3 step 1 the calls return 1, 2 and 3, and the
        // next call throws.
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
