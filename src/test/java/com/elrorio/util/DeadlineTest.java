/*
 * Exercises Deadline as a blocking timer: await returns when the timeout runs out, when another
 * thread cancels, or when the timeout is shortened while a thread waits. A cancel after await has
 * returned must not reach the thread that waited.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import org.junit.jupiter.api.Test;

class DeadlineTest {

    @Test
    void wakesAtExpiry() {
        Deadline deadline = new Deadline(100);
        long start = System.currentTimeMillis();
        // The preemptive timeout fails the test instead of hanging if await never returns.
        assertTimeoutPreemptively(Duration.ofSeconds(5), deadline::await);
        assertTrue(deadline.isExpired());
        assertTrue(System.currentTimeMillis() - start >= 100);
    }

    @Test
    void wakesOnCancel() throws Exception {
        // The 60 second timeout is far longer than the 100 ms cancel delay, so only the cancel can
        // end the wait within 5 seconds.
        Deadline deadline = new Deadline(60_000);
        Thread canceller = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            deadline.cancel();
        });
        canceller.start();
        assertTimeoutPreemptively(Duration.ofSeconds(5), deadline::await);
        // A deadline ended by cancel does not count as expired.
        assertFalse(deadline.isExpired());
    }

    @Test
    void cancelAfterAwaitLeavesTheFormerWaiterAlone() {
        Deadline deadline = new Deadline(10);
        deadline.await();
        // The 10 ms deadline has already expired, so this cancel comes after the waiter has left
        // await.
        deadline.cancel();
        // Thread.interrupted also clears the flag, so a stray interrupt from cancel would not leak
        // into later tests.
        assertFalse(Thread.interrupted());
    }

    @Test
    void timeoutCanBeChangedWhileWaiting() throws Exception {
        Deadline deadline = new Deadline(20_000);
        // A daemon thread waits on the 20 second deadline, so a waiter that stays stuck cannot
        // keep the JVM alive.
        Thread waiter = new Thread(deadline::await);
        waiter.setDaemon(true);
        waiter.start();
        Thread.sleep(200);
        // Shortening the timeout to 50 ms must wake the waiter, so join returns well before 5
        // seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> deadline.setTimeout(50));
        waiter.join(5_000);
        assertFalse(waiter.isAlive());
    }
}
