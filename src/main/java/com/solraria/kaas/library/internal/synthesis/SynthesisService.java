/*
 * Defines the vehicle data operations available over a BLE connection: a one-shot read of items,
 * discovery of the item ids the device offers, and a stream of responses as subscribed items
 * change.
 */
package com.solraria.kaas.library.internal.synthesis;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface SynthesisService {
    Single<SynthesisResponse> synthesize(KaasBleConnection connection, SynthesisRequest request);

    Single<List<Item>> discoverItems(KaasBleConnection connection);

    Flowable<SynthesisResponse> observeSynthesisChanges(KaasBleConnection connection, SynthesisChangedRequest synthesisRequest);
}
