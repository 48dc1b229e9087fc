/*
 * Checks that a SequenceRange hands out values only within its bounds and wraps at either end.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SequenceRangeTest {

    @Test
    void advancesWithinItsBoundsAndWraps() {
        SequenceRange range = new SequenceRange(5, 7);
        assertEquals(5, range.advanceLow());
        assertEquals(6, range.advanceLow());
        assertEquals(7, range.advanceLow());
        // After the upper bound 7, advanceLow wraps back to the lower bound 5.
        assertEquals(5, range.advanceLow());
        assertEquals(6, range.advanceHigh());
        assertEquals(5, range.advanceHigh());
        // Below the lower bound 5, advanceHigh wraps to the upper bound 7.
        assertEquals(7, range.advanceHigh());
    }
}
