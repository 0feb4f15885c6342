package com.lormeren.smartads.helper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs at most one pending task and remembers when it was scheduled, so the time left can be read.
 */
public class ConsciousTimer {

    private long startTime = 0;
    private long timeDelay;

    private Timer timer = null;

    public synchronized void schedule(TimerTask task, long time) {
        // A cancelled Timer cannot be reused, so each schedule drops the old one and starts a new
        // Timer.
        this.cancel();
        startTime = System.currentTimeMillis();
        timeDelay = time;
        timer = new Timer();
        timer.schedule(task, time);
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns a long containing the milliseconds remaining to throw the TimerTask
     *
     * @return long - milliseconds remaining to throw the TimerTask
     */
    public long getRemaining() {
        // Started at 1000 with a 5000 delay, at 3500 this gives 2500. It goes negative once the
        // time has passed.
        return (startTime + timeDelay - System.currentTimeMillis());
    }
}
