/*
 * Builds two SegProtocol channels on the same RxBleConnection and MTU, one per characteristic. The
 * auth service uses the first channel. The transfer service uses the second, and the vehicle data
 * service is layered on the transfer service, so vehicle data shares the transfer channel. open()
 * opens the channels one after the other, and close() closes both.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Completable;

import java.util.UUID;

/**
 * A connected Rabbit device: the authentication, transfer and vehicle data services over the
 * device's two characteristics.
 */
public class RabbitBleConnection implements KaasBleConnection {

    public static final UUID AUTH_CHARACTERISTIC = UUID.fromString("5f6e0001-3c1a-4b8e-9d2f-6a4b8c2e1d70");
    public static final UUID TRANSFER_CHARACTERISTIC = UUID.fromString("5f6e0002-3c1a-4b8e-9d2f-6a4b8c2e1d70");

    private final SegProtocol authChannel;
    private final SegProtocol transferChannel;
    private final AuthService authService;
    private final TransferService transferService;
    private final VehicleDataService vehicleDataService;

    /**
     * The services are created here but carry nothing until open() has completed.
     */
    public RabbitBleConnection(RxBleConnection connection, int mtu) {
        this.authChannel = new SegProtocol(connection, AUTH_CHARACTERISTIC, mtu);
        this.transferChannel = new SegProtocol(connection, TRANSFER_CHARACTERISTIC, mtu);
        this.authService = new AuthService(authChannel);
        this.transferService = new TransferService(transferChannel);
        this.vehicleDataService = new VehicleDataService(transferService);
    }

    @Override
    public Completable open() {
        // andThen subscribes to the transfer channel's open only after the auth channel's open
        // completes; if the auth open fails, the transfer channel is never opened and the error is
        // passed on.
        return authChannel.open().andThen(transferChannel.open());
    }

    @Override
    public void close() {
        // Closes both channels with no check of whether open() reached them.
        authChannel.close();
        transferChannel.close();
    }

    public AuthService getAuthService() {
        return authService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public VehicleDataService getVehicleDataService() {
        return vehicleDataService;
    }
}
