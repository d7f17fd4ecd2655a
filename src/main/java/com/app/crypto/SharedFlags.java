/*
 * Mutable static char, byte and int fields, all default zero, plus a shared lock object.
 */
package com.app.crypto;

public final class SharedFlags {
    public static char flagA;
    public static byte sharedByte;
    public static int flagC;
    public static char sharedD1;
    public static int flagE;

    public final static Object lock = new Object();
}
