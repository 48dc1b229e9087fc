package com.elrorio.inet.util;

/**
 * class that sleeps for the connect timeout and then signals a stop
 */
class TimedSocket$SleepThread extends Thread {

    private volatile boolean stop;
    private final int timeout;

    /**
     * constructor
     *
     * @param stop    initial stop state
     * @param timeout the time to sleep in millis; 0 or less waits until stopped
     */
    public TimedSocket$SleepThread(boolean stop, int timeout) {
        this.stop = stop;
        this.timeout = timeout;
        setDaemon(true);
    }

    /**
     * sleeps for the timeout, then signals the stop
     */
    public void run() {
        if (timeout <= 0) {
            return;
        }
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            // stop now
        }
        stop = true;
    }

    public boolean getStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }
}
