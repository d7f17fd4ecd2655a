package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

/**
 * One value the device reported for an item: the value (Float, Long, Integer, String, Boolean or a
 * List of Float), its error code (0 for none), its time in seconds and its unit, the last two
 * null when the device gave none.
 */
public final class VehicleDataItemResponse {

    private final Object value;
    private final Integer error;
    private final Long timestamp;
    private final String unit;

    public VehicleDataItemResponse(Object value, Integer error, Long timestamp, String unit) {
        this.value = value;
        this.error = error;
        this.timestamp = timestamp;
        this.unit = unit;
    }

    public Object getValue() {
        return value;
    }

    public Integer getError() {
        return error;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getUnit() {
        return unit;
    }
}
