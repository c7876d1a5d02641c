package com.elneren.calldatatracker.model;

/**
 * Holds one stats row: its id and its last update and last reset times, all boxed, so each can be
 * null, and its mobile data and Wi-Fi byte counts.
 */
public class StatsRecord {
    private Integer id;
    private Long lastUpdate;
    private Long lastReset;
    private long dataBytes;
    private long wifiBytes;

    public StatsRecord(Integer id, Long lastUpdate, Long lastReset) {
        setId(id);
        setLastUpdate(lastUpdate);
        setLastReset(lastReset);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer value) {
        id = value;
    }

    public void setLastUpdate(Long value) {
        lastUpdate = value;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastReset(Long value) {
        lastReset = value;
    }

    public Long getLastReset() {
        return lastReset;
    }

    public long getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(long value) {
        dataBytes = value;
    }

    public long getWifiBytes() {
        return wifiBytes;
    }

    public void setWifiBytes(long value) {
        wifiBytes = value;
    }
}
