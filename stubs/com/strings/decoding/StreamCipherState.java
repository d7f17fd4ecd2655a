package com.strings.decoding;

/**
 * Stand-in for the string-hiding tool's shared state (not served by any registry): the fields that
 * {@code SecurePreferences} locks on and updates. It holds state only and decodes nothing.
 */
public final class StreamCipherState {
    public static final Object lock = new Object();
    public static int index;
    public static char value;

    private StreamCipherState() {
    }
}
