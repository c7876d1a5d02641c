package com.elneren.calldatatracker.CallLogs;

/**
 * One call as listed: the name shown, the data (number or label) that opens its details, its
 * formatted duration and date.
 */
public class CallLogEntry {
    private String name;
    private String data;
    private String duration;
    private String date;

    public CallLogEntry(String name, String data, String duration, String date) {
        this.name = name;
        this.data = data;
        this.duration = duration;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getDuration() {
        return duration;
    }
}
