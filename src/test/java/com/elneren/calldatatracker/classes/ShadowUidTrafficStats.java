/*
 * A Robolectric shadow that replaces the per-uid byte readings of TrafficStats with values kept in
 * a static map. Tests can then feed exact readings, UNSUPPORTED included, between calls.
 */
package com.elneren.calldatatracker.classes;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** The device's per-app counters: received and sent bytes per uid, UNSUPPORTED for unknown uids. */
@Implements(TrafficStats.class)
public class ShadowUidTrafficStats {
    /**
     * Keyed by uid. Index 0 holds the received bytes and index 1 the sent bytes. The map is
     * static, so it keeps its entries across tests until clear() is called.
     */
    private static final Map<Integer, long[]> COUNTERS = new HashMap<>();

    public static void set(int uid, long received, long sent) {
        COUNTERS.put(uid, new long[]{received, sent});
    }

    public static void clear() {
        COUNTERS.clear();
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[0] : TrafficStats.UNSUPPORTED;
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        return COUNTERS.containsKey(uid) ? COUNTERS.get(uid)[1] : TrafficStats.UNSUPPORTED;
    }
}
