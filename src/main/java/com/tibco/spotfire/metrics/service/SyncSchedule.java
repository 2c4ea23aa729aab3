/*
 * SyncSchedule stores a sync time as hours, minutes and an interval type, writes it as text in the
 * form "TYPE|hours|minutes" through toString, and reads that text back with fromString. It also
 * turns the schedule into a repeat period and a first-run delay in milliseconds. DAILY means a
 * fixed clock time each day, and EVERY means a repeat of hours plus minutes.
 */
package com.tibco.spotfire.metrics.service;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class SyncSchedule implements Serializable {
    private static final long serialVersionUID = 7111147341231050023L;

    public SyncSchedule(int hours, int minutes, @NotNull IntervalType intervalType) {
        mHours = hours;
        mMinutes = minutes;
        mIntervalType = intervalType;
    }

    /**
     * Interval type.
     */
    public enum IntervalType {
        DAILY,
        EVERY
    }

    private IntervalType mIntervalType;

    public IntervalType getIntervalType() {
        return mIntervalType;
    }

    public void setIntervalType(IntervalType intervalType) {
        mIntervalType = intervalType;
    }

    private int mHours;

    public int getHours() {
        return mHours;
    }

    public void setHours(int hours) {
        mHours = hours;
    }

    private int mMinutes;

    public int getMinutes() {
        return mMinutes;
    }

    public void setMinutes(int minutes) {
        mMinutes = minutes;
    }

    @Override
    public String toString() {
        // For example, EVERY with 2 hours and 30 minutes gives "EVERY|2|30", which is the layout
        // fromString splits apart.
        return String.format("%1$s|%2$d|%3$d", getIntervalType().toString(), getHours(), getMinutes());
    }

    /**
     * Returns null for null or empty text, or for fewer than three fields, and ignores any fields
     * after the third. Non-numeric numbers throw NumberFormatException, and an unknown type name
     * throws IllegalArgumentException.
     */
    public static SyncSchedule fromString(String syncScheduleEncodedString) {
        SyncSchedule ret = null;

        if (syncScheduleEncodedString != null && !syncScheduleEncodedString.isEmpty()) {
            // The pipe is escaped because split takes a regular expression, and there a bare "|"
            // means alternation.
            String[] decoded = syncScheduleEncodedString.split("\\|");

            if (decoded.length >= 3) {
                ret = new SyncSchedule(Integer.valueOf(decoded[1]), Integer.valueOf(decoded[2]), IntervalType.valueOf(decoded[0]));

                // Only parsing applies this, for EVERY only; the constructor and setters keep 0:0
                // as given.
                if (ret.getIntervalType() == IntervalType.EVERY && ret.getHours() == 0 && ret.getMinutes() == 0) {
                    ret.setMinutes(1);  // set interval time to 1 minute if no interval is configured
                }
            }
        }

        return ret;
    }

    public long getPeriodMillis() {
        long ret;

        switch (mIntervalType) {
            case DAILY:
                ret = TimeUnit.DAYS.toMillis(1);
                break;
            case EVERY:
                // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms.
                ret = TimeUnit.HOURS.toMillis(mHours) + TimeUnit.MINUTES.toMillis(mMinutes);
                break;
            default:
                ret = TimeUnit.DAYS.toMillis(1);
                break;
        }

        return ret;
    }

    public long getDelayMillis() {
        long ret;

        switch (mIntervalType) {
            case DAILY:
                Date now = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(now);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.MINUTE, mMinutes);
                calendar.set(Calendar.HOUR_OF_DAY, mHours);
                // With now at 14:00 and a schedule of 09:30, today's 09:30 has passed, so the run
                // moves to tomorrow and the delay is 19.5 hours. A time equal to now gives a delay
                // of 0.
                if (calendar.getTimeInMillis() < now.getTime()) { // add 1 day if time has passed
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                ret = calendar.getTimeInMillis() - now.getTime();
                break;
            case EVERY:
                // EVERY waits one full period before its first run.
                ret = getPeriodMillis();
                break;
            default:
                ret = getPeriodMillis();
                break;
        }

        return ret;
    }
}
