// Stand-in for Firebase Performance's Trace: records when the named trace started and stopped.
package com.google.firebase.perf.metrics;

public final class Trace {
    private final String name;
    private volatile long startTimeMillis;
    private volatile long stopTimeMillis;

    public Trace(final String name) {
        this.name = name;
    }

    /**
     * Repeat calls overwrite the time; Firebase ignores a repeat start.
     */
    public void start() {
        startTimeMillis = System.currentTimeMillis();
    }

    public void stop() {
        stopTimeMillis = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getStopTimeMillis() {
        return stopTimeMillis;
    }
}
