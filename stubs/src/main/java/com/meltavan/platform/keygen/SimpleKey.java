/* Stand-in for the platform's key generator: unique keys made of digits, rising within a run. */
package com.meltavan.platform.keygen;

public class SimpleKey {

    private static final SimpleKey INSTANCE = new SimpleKey();
    private long last;

    public static SimpleKey getInstance() {
        return INSTANCE;
    }

    public synchronized String genKey() {
        long key = System.currentTimeMillis() * 1000;
        last = Math.max(key, last + 1);
        return Long.toString(last);
    }
}
