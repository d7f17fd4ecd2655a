package com.solraria.kaas.core.security.core;

/**
 * The serial number that the security component makes once and shares with the key deriver, the
 * randomizer, the device identifier and its target.
 */
public final class SerialNumber {
}
