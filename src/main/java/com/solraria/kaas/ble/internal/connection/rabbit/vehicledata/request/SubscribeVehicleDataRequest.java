package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vehicle data items to be reported, each with its options.
 */
public final class SubscribeVehicleDataRequest {

    private final Map<Integer, SubscriptionOptions> subscriptions = new LinkedHashMap<>();

    public void addItemSubscription(int id, SubscriptionOptions options) {
        subscriptions.put(id, options);
    }

    public Map<Integer, SubscriptionOptions> getSubscriptions() {
        return subscriptions;
    }
}
