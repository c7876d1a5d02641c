/*
 * Holds one interface's settings as plain mutable state: an on/off flag, four usage thresholds,
 * notification and network flags, an update interval, a priority, an id and two timestamps. Both
 * constructors fill every field through the public setters; the second one chains to the first and
 * then sets id, so the two paths store the same values. No method checks or relates the values, so
 * thresholds out of order or null flags pass through unchanged.
 */
package com.elneren.calldatatracker.model;

public class InterfaceConfig {

    /**
     * Boxed fields like this one hold whatever the constructor or a setter passed, including null,
     * and unboxing a getter's result, for example in an if, throws NullPointerException when it is
     * null.
     */
    private Boolean enabled;
    private Long lastUpdate;
    /**
     * Unlike the thresholds around it, interval is a primitive int, so it can never be null and
     * cannot be marked as unset; it is stored with no range check, so zero or negative values are
     * kept as given.
     */
    private int interval;
    private Integer mediumThreshold;
    private Integer highThreshold;
    /**
     * Primitive like interval, so priority always has a value and defaults to 0 only if a caller
     * passes 0.
     */
    private int priority;

    private Integer lowThreshold;
    private Integer criticalThreshold;
    private Boolean notifyMedium;
    private Boolean notifyHigh;
    private Boolean dataSaver;
    private Boolean roaming;
    private Boolean wifiOnly;
    private Boolean autoReset;
    private Boolean alarmEnabled;
    private Boolean notifyReset;
    private Long resetTime;

    /**
     * id has no setter: only the second constructor assigns it, so a config built with the first
     * constructor keeps a null id for its whole life.
     */
    private Integer id;

    public Integer getId() { return id; }
    public void setEnabled(Boolean value) { this.enabled = value; }
    public void setLowThreshold(Integer lowThreshold) { this.lowThreshold = lowThreshold; }
    public void setCriticalThreshold(Integer criticalThreshold) {
        this.criticalThreshold = criticalThreshold;
    }
    public void setNotifyMedium(Boolean notifyMedium) { this.notifyMedium = notifyMedium; }
    public void setNotifyHigh(Boolean notifyHigh) { this.notifyHigh = notifyHigh; }
    public void setDataSaver(Boolean dataSaver) { this.dataSaver = dataSaver; }
    public void setRoaming(Boolean roaming) { this.roaming = roaming; }
    public void setWifiOnly(Boolean wifiOnly) { this.wifiOnly = wifiOnly; }
    public void setAutoReset(Boolean autoReset) { this.autoReset = autoReset; }
    public void setAlarmEnabled(Boolean alarmEnabled) { this.alarmEnabled = alarmEnabled; }
    public void setNotifyReset(Boolean notifyReset) { this.notifyReset = notifyReset; }
    public void setInterval(int interval) { this.interval = interval; }
    public void setMediumThreshold(Integer mediumThreshold) { this.mediumThreshold = mediumThreshold; }
    public void setHighThreshold(Integer highThreshold) { this.highThreshold = highThreshold; }
    public void setPriority(int priority) { this.priority = priority; }
    public void setResetTime(Long resetTime) { this.resetTime = resetTime; }

    public Boolean getEnabled() { return this.enabled; }
    public int getInterval() {
        return this.interval;
    }
    public Integer getMediumThreshold() {
        return this.mediumThreshold;
    }
    public Integer getHighThreshold() {
        return this.highThreshold;
    }
    public Integer getLowThreshold() { return this.lowThreshold; }
    public Integer getCriticalThreshold() { return this.criticalThreshold; }
    public Boolean getNotifyMedium() { return this.notifyMedium; }
    public Boolean getNotifyHigh() { return this.notifyHigh; }
    public Boolean getDataSaver() { return this.dataSaver; }
    public Boolean getRoaming() { return this.roaming; }
    public Boolean getWifiOnly() { return this.wifiOnly; }
    public Boolean getAutoReset() { return this.autoReset; }
    public Boolean getAlarmEnabled() { return this.alarmEnabled; }
    public Boolean getNotifyReset() { return this.notifyReset; }

    public void setLastUpdate(Long value) { this.lastUpdate = value; }
    public Long getLastUpdate() { return this.lastUpdate; }
    public int getPriority(){ return this.priority; }
    public Long getResetTime(){ return this.resetTime; }

    /**
     * Stores each argument through its setter; the setters only assign, so the order of these
     * calls has no effect, and id is left null.
     */
    public InterfaceConfig(Boolean enabled, Long lastUpdate, int interval, Integer mediumThreshold, Integer highThreshold,
                            int priority, Integer lowThreshold, Integer criticalThreshold, Boolean notifyMedium, Boolean notifyHigh,
                            Boolean dataSaver, Boolean roaming, Boolean wifiOnly, Boolean autoReset, Boolean alarmEnabled,
                            Boolean notifyReset, Long resetTime){
                                setEnabled(enabled);
                                setLastUpdate(lastUpdate);
                                setInterval(interval);
                                setMediumThreshold(mediumThreshold);
                                setHighThreshold(highThreshold);
                                setPriority(priority);
                                setLowThreshold(lowThreshold);
                                setCriticalThreshold(criticalThreshold);
                                setNotifyMedium(notifyMedium);
                                setNotifyHigh(notifyHigh);
                                setDataSaver(dataSaver);
                                setRoaming(roaming);
                                setWifiOnly(wifiOnly);
                                setAutoReset(autoReset);
                                setAlarmEnabled(alarmEnabled);
                                setNotifyReset(notifyReset);
                                setResetTime(resetTime);
                            }

    /**
     * Chains to the id-less constructor for all other fields and then stores id; passing a null id
     * gives the same object the other constructor would build.
     */
    public InterfaceConfig(Integer id, Boolean enabled, Long lastUpdate, int interval, Integer mediumThreshold, Integer highThreshold,
                           int priority, Integer lowThreshold, Integer criticalThreshold, Boolean notifyMedium, Boolean notifyHigh,
                           Boolean dataSaver, Boolean roaming, Boolean wifiOnly, Boolean autoReset, Boolean alarmEnabled, Boolean notifyReset,
                           Long resetTime){
        this(enabled, lastUpdate, interval, mediumThreshold, highThreshold, priority, lowThreshold, criticalThreshold,
                notifyMedium, notifyHigh, dataSaver, roaming, wifiOnly, autoReset, alarmEnabled, notifyReset, resetTime);
        this.id = id;
    }
}
