package com.elneren.calldatatracker.networkstatdata.util;

public class ObjectUtil {
    /**
     * Helper function to compare two potentially null objects
     */
    public static <T> boolean areEqual(T lhs, T rhs) {
        // Two nulls are equal. A null lhs against a non-null rhs is false without calling equals.
        return lhs == rhs || (lhs != null && lhs.equals(rhs));
    }
}
