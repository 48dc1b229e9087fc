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
        assertTimeoutPreemptively(Duration.ofSeconds(5), deadline::await);
        assertTrue(deadline.isExpired());
        assertTrue(System.currentTimeMillis() - start >= 100);
    }

    @Test
    void wakesOnCancel() throws Exception {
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
        assertFalse(deadline.isExpired());
    }
}
