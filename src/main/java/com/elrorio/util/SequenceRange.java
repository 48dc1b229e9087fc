/*
 * Wraps a Counter built from min and max with a true flag and hands out its values under the
 * instance lock; equality, hashing and text all delegate to that counter.
 */
package com.elrorio.util;

import java.io.Serializable;

public final class SequenceRange implements Serializable {

    private Counter range;

    public SequenceRange(long min, long max) {
        range = new Counter(min, max, true);
    }

    public SequenceRange(SequenceRange other) {
        // Only the bounds are copied, so the other range's current position is not carried over.
        this(other.getMin(), other.getMax());
    }

    public long getMin() {
        return range.getMin();
    }

    public long getMax() {
        return range.getMax();
    }

    /**
     * Reading and stepping under one lock keeps two threads from both receiving the same value.
     */
    public synchronized long advanceLow() {
        long value = range.getValue();
        range.increment();
        return value;
    }

    public synchronized long advanceHigh() {
        long value = range.getValue();
        range.decrement();
        return value;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!getClass().equals(other.getClass())) {
            return false;
        }
        SequenceRange asSequenceRange = (SequenceRange) other;
        return range.equals(asSequenceRange.range);
    }

    public int hashCode() {
        return range.hashCode();
    }

    public String toString() {
        return range.toString();
    }
}
