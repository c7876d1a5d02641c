package com.elneren.calldatatracker.networkstatdata.util;

import org.quartz.CronExpression;

import java.text.ParseException;
import java.util.Date;

/**
 * A cron expression with seconds and an optional year, such as "0 0 0 1 * ? *", read by Quartz.
 */
public class CronParser {
    private final CronExpression cronExpression;

    public CronParser(String expression) throws ParseException {
        cronExpression = new CronExpression(expression);
    }

    /**
     * The expression's first time after the given date.
     */
    public Date nextExecution(Date after) {
        return cronExpression.getNextValidTimeAfter(after);
    }
}
