/*
 * Implements SynthesisService without touching the connection or request arguments: each of the
 * three methods returns an already-failed Single or Flowable and sends nothing to a device.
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

import javax.inject.Inject;

/**
 * Every method returns a stream that errors instead of throwing. Callers get
 * UnsupportedOperationException through onError, and only once they subscribe.
 */
public final class UnsupportedSynthesisService implements SynthesisService {

    /**
     * With no fields or dependencies, the injected constructor takes nothing and does no work.
     */
    @Inject
    public UnsupportedSynthesisService() {
    }

    @Override
    public Single<SynthesisResponse> synthesize(KaasBleConnection connection, SynthesisRequest request) {
        // A new exception is built on each call, so each returned Single carries its own instance.
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    @Override
    public Single<List<Item>> discoverItems(KaasBleConnection connection) {
        return Single.error(new UnsupportedOperationException("Not implemented"));
    }

    @Override
    public Flowable<SynthesisResponse> observeSynthesisChanges(KaasBleConnection connection, SynthesisChangedRequest request) {
        // Observers get onError at once and never receive an item.
        return Flowable.error(new UnsupportedOperationException("Not implemented"));
    }

}
