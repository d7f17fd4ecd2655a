package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import java.util.List;

/**
 * The ids of the items the device can report, in the device's order.
 */
public final class DiscoverVehicleDataResponse {

    private final List<Long> itemList;

    public DiscoverVehicleDataResponse(List<Long> itemList) {
        this.itemList = itemList;
    }

    public List<Long> getItemList() {
        return itemList;
    }
}
