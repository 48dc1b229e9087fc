/*
 * Holds an end time equal to the clock plus a timeout and lets a thread block in await until that
 * time passes or cancel is called; setTimeout and cancel wake it with notifyAll on the shared
 * monitor.
 */
package com.elrorio.util;

public final class Deadline {

    private long timeout;
    private long deadline;
    private boolean cancelled;
    private Thread waiter;

    public Deadline(long timeout) {
        setTimeout(timeout);
    }

    public long getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(long timeout) {
        Preconditions.checkAtLeast(timeout, 0L, strings);
        this.timeout = timeout;
        // Example: a timeout of 500 set at clock 1000 gives a deadline of 1500; setting it again
        // restarts from now.
        deadline = System.currentTimeMillis() + this.timeout;
        notifyAll();
    }

    public long getRemainingMillis() {
        return deadline - System.currentTimeMillis();
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > deadline;
    }

    public synchronized void cancel() {
        cancelled = true;

        if (waiter == null) {
            return;
        }

        notifyAll();
    }

    public synchronized void await() {
        waiter = Thread.currentThread();
        while (!isExpired()) {
            if (cancelled) {
                break;
            }

            // At the exact deadline this is 0, and wait(0) would block without limit, hence the 1
            // ms floor below.
            long millis = getRemainingMillis();
            try {
                // waiting releases the monitor, so cancel and setTimeout can reach the waiter
                wait(millis > 0 ? millis : 1);
            } catch (InterruptedException e) {
                // woken up early: re-check cancellation and expiry
                continue;
            }

        }
        waiter = null;
    }

    private static String strings = "".intern();
}
