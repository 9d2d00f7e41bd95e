/*
 * Converts between playback positions in milliseconds, a 0–100 progress percentage and a clock
 * string, truncating to whole seconds in each direction.
 */
package com.talritro.navarati.utils;

public class TimeUtils {

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        // Both values drop to whole seconds first; e.g. 90,500 of 180,000 ms gives 90 / 180 × 100
        // = 50. A total under 1000 ms makes totalSeconds 0, and the double division then yields
        // NaN (result 0) or Infinity (result Integer.MAX_VALUE).
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        // E.g. progress 50 of 185,000 ms: 0.5 × 185 = 92.5, truncated to 92, returned as 92,000
        // ms.
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // E.g. 3,725,000 ms gives 1 h, 2 min, 5 s, formatted "1:02:05"; under an hour the hour
        // part is left out, so 65,000 ms gives "01:05".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        String minuteString = "";
        if (minutes < 10) {
            minuteString = "0" + minutes;
        } else {
            minuteString = "" + minutes;
        }
        finalTimerString = finalTimerString + minuteString + ":" + secondsString;

        return finalTimerString;
    }
}
