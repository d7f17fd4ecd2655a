/*
 * Two public static int counters starting at zero, plus a shared lock object.
 */
package com.app.crypto;

public final class SharedCounters {
    public static int first = 0;
    public static int second = 0;

    public final static Object lock = new Object();
}
