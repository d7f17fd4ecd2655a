package com.solraria.kaas.security.routing;

import com.solraria.kaas.core.security.CipheredDataContainer;
import com.solraria.kaas.core.security.TlsWriteDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * {@link #writeCipheredData(byte[])} and {@link #cipheredDataReceived()} use a slot identifier of
 * {@link #SLOT_ID_LENGTH} byte which represents the slot to which the ciphered data is associated.
 * This slot identifier is placed at {@link #SLOT_ID_POSITION} of the frame.
 * <p>
 * Written payloads get the slot identifier added, received frames are filtered on it and have it
 * removed before being delivered.
 */
public interface RoutingController {

    /**
     * One byte at the very start of the frame, so slot identifiers span the 256 values of a byte
     * and the payload starts at offset one.
     */
    int SLOT_ID_LENGTH = 1;
    int SLOT_ID_POSITION = 0;

    Single<TlsWriteDataResponse> writeCipheredData(byte[] ciphered);

    Flowable<CipheredDataContainer> cipheredDataReceived();
}
