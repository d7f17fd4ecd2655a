package com.strings.decoding;

/**
 * Stand-in for the string-hiding tool's shared state (not served by any registry): the fields that
 * {@code CommandProcessor} locks on and updates. It holds state only and decodes nothing.
 */
public final class BlockCipherState {
    public static final Object lock = new Object();
    public static int index;

    private BlockCipherState() {
    }
}
