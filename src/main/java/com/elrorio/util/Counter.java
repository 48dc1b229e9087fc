package com.elrorio.util;

import java.io.Serializable;

/**
 * A value that counts up and down between a minimum and a maximum, starting at the minimum.
 */
public final class Counter implements Serializable {

    private final long min;
    private final long max;
    private final boolean wrap;
    private long value;

    /**
     * @param wrap whether stepping past one bound continues at the other; otherwise it is refused
     */
    public Counter(long min, long max, boolean wrap) {
        Preconditions.checkArgument(min <= max, null);
        this.min = min;
        this.max = max;
        this.wrap = wrap;
        this.value = min;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public long getValue() {
        return value;
    }

    public void increment() {
        value = step(value == max, min, value + 1);
    }

    public void decrement() {
        value = step(value == min, max, value - 1);
    }

    private long step(boolean atBound, long otherBound, long next) {
        if (!atBound) {
            return next;
        }
        Preconditions.checkState(wrap, null);
        return otherBound;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Counter)) {
            return false;
        }
        Counter counter = (Counter) other;
        return min == counter.min && max == counter.max && wrap == counter.wrap && value == counter.value;
    }

    public int hashCode() {
        return Long.hashCode(min) * 31 + Long.hashCode(max) * 17 + Long.hashCode(value);
    }

    public String toString() {
        return "[" + min + ".." + max + "] " + value;
    }
}
