package com.solraria.kaas.library.external;

/**
 * Unit of a vehicle data value, named as the vehicle names it.
 */
public enum Unit {
    PERCENT,
    LITER,
    VOLT,
    AMPERE_HOUR,
    CELSIUS,
    RPM,
    KILOMETER,
    KILOMETER_PER_HOUR,
    BAR,
    DEGREE,
    SECOND
}
