/*
 * Checks that a DelayedTask runs doWork once, delay ms after its time stamp, with a stamp of 0
 * counting from now; each run records its name, marked when it ran before its expected minimum
 * time.
 */
package com.igexin.push.e.b;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DelayedTaskTest {
    private final long start = System.currentTimeMillis();
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    /** A task that records its name once it has run at least minimum ms after the start. */
    private void task(final String name, long timeStamp, long delay, final long minimum) {
        new DelayedTask(timeStamp, delay) {
            @Override
            protected void doWork() {
                ran.add(System.currentTimeMillis() - start >= minimum ? name : name + " too early");
            }
        };
    }

    @Test
    public void doWorkRunsOnceAfterTheDelayMovedByTheTimeStamp() throws InterruptedException {
        task("plain", 0, 200, 200);
        // Stamped 150 ms before start, the 200 ms delay falls due at about 50 ms; "later" falls
        // due at 300 + 200 = 500 ms.
        task("earlier", start - 150, 200, 50);
        task("later", start + 300, 200, 500);
        while (ran.size() < 3 && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(10);
        }
        // Extra wait so that a second run of any task would show up as a fourth list entry and
        // fail the comparison.
        Thread.sleep(300);
        assertEquals(List.of("earlier", "plain", "later"), ran);
    }
}
