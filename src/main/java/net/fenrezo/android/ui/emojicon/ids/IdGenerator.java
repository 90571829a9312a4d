/*
 * Hands out int ids from a shared atomic counter that runs from 1 up to 0x00ffffff, so several
 * threads can take ids without locking.
 */
package net.fenrezo.android.ui.emojicon.ids;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);

    private IdGenerator() {

    }

    /**
     * Returns the next id, wrapping back to 1 after 0x00ffffff.
     */
    public static int next() {
        // The first call returns 1. If another thread moves the counter between get and
        // compareAndSet, the CAS fails and the loop retries with the fresh value.
        for (; ; ) {
            final int result = counter.get();
            int newValue = result + 1;
            if (newValue > 0x00ffffff) {
                newValue = 1;
            }

            if (counter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
