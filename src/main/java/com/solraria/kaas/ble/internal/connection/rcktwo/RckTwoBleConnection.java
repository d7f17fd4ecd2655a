package com.solraria.kaas.ble.internal.connection.rcktwo;

import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.polidea.rxandroidble2.RxBleConnection;

/**
 * A connected RCK 2 device. It offers the same authentication and transfer services as a Rabbit
 * device.
 */
public class RckTwoBleConnection extends RabbitBleConnection {

    public RckTwoBleConnection(RxBleConnection connection, int mtu) {
        super(connection, mtu);
    }
}
