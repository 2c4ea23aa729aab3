/*
 * Checks SyncSchedule's round trip through its string form, its period and delay for EVERY and
 * DAILY schedules, and which strings it refuses.
 */
package com.tibco.spotfire.metrics.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class SyncScheduleTest {

    @Test
    public void storedFormParsesBackAndOnlyAZeroIntervalBecomesOneMinute() {
        SyncSchedule every = SyncSchedule.fromString(new SyncSchedule(2, 30, SyncSchedule.IntervalType.EVERY).toString());
        assertEquals(SyncSchedule.IntervalType.EVERY, every.getIntervalType());
        // Two hours thirty minutes is 150 minutes, times 60000 ms gives 9000000.
        assertEquals(9000000L, every.getPeriodMillis());
        assertEquals(every.getPeriodMillis(), every.getDelayMillis());

        // A zero EVERY interval is raised to 60000 ms, one minute, while a DAILY 0|0 keeps its 0
        // minutes.
        assertEquals(60000L, SyncSchedule.fromString("EVERY|0|0").getPeriodMillis());
        assertEquals(0, SyncSchedule.fromString("DAILY|0|0").getMinutes());
        // A string with too few fields, or an empty one, gives null.
        assertNull(SyncSchedule.fromString("EVERY|1"));
        assertNull(SyncSchedule.fromString(""));
    }

    @Test
    public void dailyRunsAtTheNextGivenTime() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, -5);
        // Uses a time five minutes in the past, so the next daily run must fall on the following
        // day.
        SyncSchedule daily = SyncSchedule.fromString("DAILY|" + soon.get(Calendar.HOUR_OF_DAY) + "|" + soon.get(Calendar.MINUTE));

        long delay = daily.getDelayMillis();
        // five minutes ago has passed, so the next run is tomorrow, about a day less five minutes away
        assertTrue(delay > 24 * 3600000L - 6 * 60000L && delay <= 24 * 3600000L);
        assertEquals(24 * 3600000L, daily.getPeriodMillis());
    }
}
