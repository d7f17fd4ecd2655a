/*
 * Holds optional report triggers. VehicleDataService sets one flag bit for each non-null field and
 * writes zero for the rest.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

/**
 * When the device reports an item: on change, past a threshold or every period (seconds). A null
 * field is not set.
 */
public final class SubscriptionOptions {

    private Float highThreshold;
    private Float lowThreshold;
    /**
     * Boolean rather than boolean: only TRUE sets the on-change bit, so false and null both leave
     * it off.
     */
    private Boolean onChange;
    private Integer period;

    /**
     * Private, so buildOnChangeOption is the only way to get an instance; the setters then add or
     * clear the other triggers.
     */
    private SubscriptionOptions() {
    }

    public static SubscriptionOptions buildOnChangeOption() {
        SubscriptionOptions options = new SubscriptionOptions();
        options.onChange = true;
        return options;
    }

    public Float getHighThreshold() {
        return highThreshold;
    }

    public void setHighThreshold(Float highThreshold) {
        this.highThreshold = highThreshold;
    }

    public Float getLowThreshold() {
        return lowThreshold;
    }

    public void setLowThreshold(Float lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public Boolean getOnChange() {
        return onChange;
    }

    public void setOnChange(Boolean onChange) {
        this.onChange = onChange;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }
}
