/*
 * Wraps the decoded values as a SparseArray keyed by item id, each key holding every value
 * reported for it in order.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import android.util.SparseArray;

import java.util.List;

/**
 * The values the device reported, by item id.
 */
public final class VehicleDataResponse {

    private final SparseArray<List<VehicleDataItemResponse>> vehicleDataItems;

    public VehicleDataResponse(SparseArray<List<VehicleDataItemResponse>> vehicleDataItems) {
        this.vehicleDataItems = vehicleDataItems;
    }

    public SparseArray<List<VehicleDataItemResponse>> getVehicleDataItems() {
        return vehicleDataItems;
    }
}
