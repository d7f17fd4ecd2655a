/*
 * Holds a timeout in seconds and an ordered list of item ids, filled by the second constructor or
 * addItem.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicle data items to read, and how long to wait for the answer.
 */
public final class GetVehicleDataRequest {

    private final int timeoutSeconds;
    private final List<Long> items = new ArrayList<>();

    public GetVehicleDataRequest(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public GetVehicleDataRequest(int timeoutSeconds, List<Long> items) {
        this(timeoutSeconds);
        // Copies the ids, so later changes to the passed list have no effect.
        this.items.addAll(items);
    }

    public void addItem(Long id) {
        items.add(id);
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public List<Long> getItems() {
        // The live list is returned, so changes by the caller alter this request.
        return items;
    }
}
