package com.quanovia.quanovia.utils;

public abstract class KillAbleTimerRunnable implements Runnable {
    /**
     * Volatile so a kill() from another thread is seen by the thread that runs the runnable.
     */
    private volatile boolean stop = false;

    @Override
    public void run() { if (!stop) performRun();}

    /**
     * The action which should be executed by the runnable if it wasn't stopped
     */
    public abstract void performRun();

    public KillAbleTimerRunnable kill() {
        stop = true;
        return this;
    }

    /**
     * Re-arms a killed runnable so the same instance can be posted again.
     */
    public KillAbleTimerRunnable allowStart() {
        stop = false;
        return this;
    }
}
