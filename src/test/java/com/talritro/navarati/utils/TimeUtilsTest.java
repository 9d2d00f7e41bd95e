/*
 * Checks that TimeUtils formats milliseconds as a timer and converts between playback position and
 * progress percentage, using fixed inputs.
 */
package com.talritro.navarati.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeUtilsTest {
    private final TimeUtils timeUtils = new TimeUtils();

    @Test
    public void hoursShowOnlyWhenThereAreAny() {
        assertEquals("1:02:03", timeUtils.milliSecondsToTimer(3723000));
        assertEquals("02:03", timeUtils.milliSecondsToTimer(123000));
    }

    @Test
    public void progressAndPositionConvertInWholeSeconds() {
        assertEquals(50, timeUtils.getProgressPercentage(90500, 180999));
        // The expected result treats 181999 ms as 181 whole seconds, and half of that, 90.5, drops
        // to 90 seconds.
        assertEquals(90000, timeUtils.progressToTimer(50, 181999));
    }
}
