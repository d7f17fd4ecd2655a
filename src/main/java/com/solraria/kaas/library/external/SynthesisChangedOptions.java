/*
 * Mutable options for one subscribed item, stored per item by SynthesisChangedRequest. Every field
 * is a boxed type and stays null until its setter runs, so an option that was never set can be
 * told apart from false or zero.
 */
package com.solraria.kaas.library.external;

/**
 * When the vehicle reports a subscribed item: on change, past a threshold, or every period.
 */
public class SynthesisChangedOptions {

    private Float highThreshold;
    private Float lowThreshold;
    private Boolean onChange;
    private Integer period;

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
