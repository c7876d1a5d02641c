package com.elneren.calldatatracker.networkstatdata.util;

/**
 * Simple class for a pair of integers.
 */
class IntPair {
    /**
     * Public mutable fields with no constructor. Both start at 0.
     */
    public int first;
    public int second;
}
