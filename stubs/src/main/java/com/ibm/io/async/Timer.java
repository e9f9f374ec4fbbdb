// Stand-in for com.ibm.io.async.Timer (the maker's async I/O timer), written from its callers: sleep only.
package com.ibm.io.async;

public class Timer {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
