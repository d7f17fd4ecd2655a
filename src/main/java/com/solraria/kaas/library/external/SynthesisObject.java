/*
 * Mutable holder for one reading: an untyped value plus its error code, timestamp and unit. All
 * four are null until set, and SynthesisResponse keeps lists of these per item.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * One value of a vehicle data item, with its error code, time and unit.
 */
public class SynthesisObject {

    /**
     * Typed as Object, so a reader must check or cast the runtime type before using it.
     */
    private Object value;
    private Integer error;
    private DateTime timestamp;
    private Unit unit;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Integer getError() {
        return error;
    }

    public void setError(Integer error) {
        this.error = error;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as null, so an object with nothing set prints
        // every field as null.
        return "SynthesisObject{value=" + value + ", error=" + error + ", timestamp=" + timestamp
                + ", unit=" + unit + '}';
    }
}
