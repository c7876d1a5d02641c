/*
 * Carries one record's id, last update and last reset times, and a reset cron expression as a
 * string, each of which may be null. The constructor stores every argument through its setter, and
 * the cron string is kept exactly as given, without parsing or checking.
 */
package com.elneren.calldatatracker.model;

public class NamedStatsRecord {
    private Integer id;
    private Long lastUpdate;
    private Long lastReset;
    private String resetCron;

    public NamedStatsRecord(Integer id, Long lastUpdate, Long lastReset, String cronExpression){
        setId(id);
        setLastUpdate(lastUpdate);
        setResetCron(cronExpression);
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

    public void setResetCron(String value) {
        resetCron = value;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastReset(Long value) {
        lastReset = value;
    }

    public String getResetCron() {
        return resetCron;
    }

    public Long getLastReset() {
        return lastReset;
    }
}
