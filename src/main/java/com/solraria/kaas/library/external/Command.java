package com.solraria.kaas.library.external;

/**
 * A command for the vehicle: one byte that the vehicle executes.
 */
public final class Command {

    private final byte value;

    public Command(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Command{value=" + value + '}';
    }
}
