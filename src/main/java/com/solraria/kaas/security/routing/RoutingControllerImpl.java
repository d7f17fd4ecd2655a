/*
 * Routes ciphered frames for one slot over a shared TLS channel. Outgoing bytes get the slot byte
 * prepended, are built into a write request and are sent. Incoming payloads are kept only when
 * their first byte matches the slot, then stripped of that byte and wrapped in
 * CipheredDataContainer.
 */
package com.solraria.kaas.security.routing;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsCommunication;
import com.solraria.kaas.core.security.TlsDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataRequest;
import com.solraria.kaas.core.security.TlsWriteDataResponse;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

public class RoutingControllerImpl implements RoutingController {
    private final TlsCommunication tlsCommunication;
    private final byte slotId;

    public RoutingControllerImpl(TlsCommunication tlsCommunication, byte slotId) {
        this.tlsCommunication = tlsCommunication;
        this.slotId = slotId;
        Plop.d("RoutingControllerImpl : Slot Id will be use %d", slotId);
    }

    /**
     * The chain runs once per subscription to the returned Single, so nothing is written until it
     * is subscribed.
     */
    @Override
    public Single<TlsWriteDataResponse> writeCipheredData(byte[] ciphered) {
        return Single.just(ciphered)
                .map(addSlotIdToFrame(slotId))
                .map(TlsWriteDataRequest::build)
                .flatMap(tlsCommunication::writeData);
    }

    /**
     * Frames for other slots are dropped without notice. The filter runs before the slot byte is
     * stripped, so removeSlotIdFromFrame never receives an empty frame.
     */
    @Override
    public Flowable<CipheredDataContainer> cipheredDataReceived() {
        return tlsCommunication
                // Receive all data
                .dataReceived()

                // Get payload
                .map(TlsDataContainer::getPayload)

                // Filter on slot Id
                .filter(messageForSlotId(slotId))

                // Remove slot Id
                .map(removeSlotIdFromFrame())
                .map(CipheredDataContainer::new);
    }

    /**
     * Example: payload {0x10, 0x20} with slot 3 becomes {3, 0x10, 0x20}; an empty payload becomes
     * just the slot byte.
     */
    private static Function<byte[], byte[]> addSlotIdToFrame(byte slotId) {
        return payload -> {
            byte[] slotIdPayload = new byte[payload.length + RoutingController.SLOT_ID_LENGTH];

            slotIdPayload[RoutingController.SLOT_ID_POSITION] = slotId;
            System.arraycopy(payload, 0, slotIdPayload, RoutingController.SLOT_ID_POSITION + RoutingController.SLOT_ID_LENGTH, payload.length);

            return slotIdPayload;
        };
    }

    /**
     * Example: frame {3, 0x10, 0x20} becomes {0x10, 0x20}; a frame holding only the slot byte
     * yields an empty array.
     */
    private static Function<byte[], byte[]> removeSlotIdFromFrame() {
        return frame -> {
            byte[] plainPayload = new byte[frame.length - RoutingController.SLOT_ID_LENGTH];

            System.arraycopy(frame, RoutingController.SLOT_ID_POSITION + RoutingController.SLOT_ID_LENGTH, plainPayload, 0, frame.length - RoutingController.SLOT_ID_LENGTH);
            return plainPayload;
        };
    }

    private static Predicate<byte[]> messageForSlotId(byte slotId) {
        // The length check drops empty payloads instead of letting them fail when index 0 is read.
        return payload -> payload.length > RoutingController.SLOT_ID_POSITION && payload[RoutingController.SLOT_ID_POSITION] == slotId;
    }

}
