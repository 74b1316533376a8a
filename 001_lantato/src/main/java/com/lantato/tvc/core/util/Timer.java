/*
 * Measures elapsed wall-clock time in milliseconds between start() and stop(), with zero in either
 * field meaning not set. The setters return this so calls chain, and every reported duration is
 * stop minus start.
 */
package com.lantato.tvc.core.util;

/**
 * Timer class to log application time
 *
 */
public class Timer {
    private long start = 0;
    private long stop = 0;

    public static Timer startNew() {
        Timer t = new Timer();
        t.start();
        return t;
    }

    public Timer reset() {
        this.stop = 0;
        this.start = 0;
        return this;
    }

    public Timer start() {
        this.start = System.currentTimeMillis();
        return this;
    }

    public Timer stop() {
        this.stop = System.currentTimeMillis();
        return this;
    }

    public boolean isStarted() {
        return start != 0;
    }

    public boolean isStoped() {
        return stop != 0;
    }

    public long timeInMillis() {
        return stop - start;
    }

    public long timeInSeconds() {
        return (stop - start)/1000;
    }

    public String timeAsText() {
        return format(stop - start);
    }

    /**
     * Integer division gives whole hours, minutes and seconds and drops milliseconds: 3725000 ms
     * gives "1 hour 2 minutes 5 seconds", and 61000 gives "1 minute 1 second".
     */
    private static String format(long time) {
        int hours = (int)(time/3600000);
        int minutes = (int)(time/60000)%60;
        int seconds = (int)(time/1000)%60;
        StringBuffer s = new StringBuffer(30);
        if (hours > 0) {
            s.append(hours);s.append(" hour");if (hours != 1) {s.append("s ");}else{s.append(' ');}
        }
        // Minutes are shown whenever hours are, even when the minute count is zero.
        if (hours > 0 || minutes > 0) {
            s.append(minutes);s.append(" minute");if (minutes != 1) {s.append("s ");}else{s.append(' ');}
        }
        s.append(seconds);s.append(" second");if (seconds != 1) {s.append('s');}
        return s.toString();
    }

}
