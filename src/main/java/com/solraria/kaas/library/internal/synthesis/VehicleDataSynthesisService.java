/*
 * Implements the synthesis operations on top of the vehicle data service of a Rabbit BLE
 * connection. Each method casts the connection, calls the vehicle data service and maps the reply
 * into library types. Discovered ids become Item values, and each item's list of raw responses
 * becomes a list of SynthesisObject entries keyed by Item. synthesize discovers items first when
 * it is given no request, while observeSynthesisChanges turns per-item change options into a
 * subscription request. The class holds no fields.
 */
package com.solraria.kaas.library.internal.synthesis;

import android.util.SparseArray;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

public final class VehicleDataSynthesisService implements SynthesisService {

    @Inject
    public VehicleDataSynthesisService() {
    }

    @Override
    public Single<SynthesisResponse> synthesize(final KaasBleConnection connection, final SynthesisRequest request) {
        // The cast throws ClassCastException for any connection that is not a RabbitBleConnection,
        // and it does so before any Single is returned.
        final VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();

        final Single<GetVehicleDataRequest> synthesisRequest;

        // Without a request, all discovered items are requested
        if (request == null) {
            // Discovery and the read are chained in one Single, so the follow-up request is built
            // only after discovery succeeds. An empty discovery list yields a request with no
            // items.
            synthesisRequest = vehicleDataService.discoverVehicleData().map(discoverVehicleDataResponse -> {
                GetVehicleDataRequest followUpRequest = new GetVehicleDataRequest(3);
                for (Long id : discoverVehicleDataResponse.getItemList()) {
                    followUpRequest.addItem(id);
                }
                return followUpRequest;
            });
        } else {
            // A caller-provided request is wrapped as an already completed Single, which skips
            // discovery; its item list is passed through as given.
            synthesisRequest = Single.just(new GetVehicleDataRequest(5, request.getItemList()));
        }

        return synthesisRequest.flatMap(getVehicleDataRequest -> vehicleDataService.requestVehicleData(getVehicleDataRequest))
                .map(vehicleDataResponse -> {
                    SynthesisResponse synthesisResponse = new SynthesisResponse();
                    // Keys are visited by index with keyAt, which walks a SparseArray in ascending
                    // key order, so items are added to the response in id order.
                    for (int i = 0; i < vehicleDataResponse.getVehicleDataItems().size(); i++) {
                        int key = vehicleDataResponse.getVehicleDataItems().keyAt(i);
                        List<VehicleDataItemResponse> responses = vehicleDataResponse.getVehicleDataItems().get(key);
                        List<SynthesisObject> synthesisObjects = new ArrayList<>();
                        for (VehicleDataItemResponse response : responses) {
                            SynthesisObject synthesisObject = new SynthesisObject();
                            synthesisObject.setError(response.getError());
                            synthesisObject.setValue(response.getValue());
                            if (response.getTimestamp() != null) {
                                // The timestamp is scaled by 1000 to the milliseconds that
                                // DateTime takes; for example 1700 becomes 1700000 ms. A null
                                // timestamp or unit leaves that field unset.
                                synthesisObject.setTimestamp(new DateTime(response.getTimestamp() * 1000));
                            }
                            if (response.getUnit() != null) {
                                synthesisObject.setUnit(Unit.valueOf(response.getUnit()));
                            }
                            synthesisObjects.add(synthesisObject);
                        }
                        synthesisResponse.addItem(Item.valueOf(key), synthesisObjects);
                    }
                    return synthesisResponse;
                });
    }

    @Override
    public Single<List<Item>> discoverItems(final KaasBleConnection connection) {
        VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();
        // Only the discovered ids are mapped, and the result keeps the order in which the device
        // reported them.
        return vehicleDataService.discoverVehicleData().map(discoverVehicleDataResponse -> {
            List<Item> discoverList = new ArrayList<>();
            for (Long id : discoverVehicleDataResponse.getItemList()) {
                discoverList.add(Item.valueOf(id));
            }
            return discoverList;
        });
    }

    @Override
    public Flowable<SynthesisResponse> observeSynthesisChanges(KaasBleConnection connection, SynthesisChangedRequest synthesisRequest) {
        VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();

        // When no change request is given, null is passed on to vehicleDataReceived rather than an
        // empty subscription.
        SubscribeVehicleDataRequest request = null;
        if (synthesisRequest != null) {
            request = new SubscribeVehicleDataRequest();
            SparseArray<SynthesisChangedOptions> itemSynthesisChanged = synthesisRequest.getItemSynthesisChanged();
            for (int i = 0; i < itemSynthesisChanged.size(); i++) {
                // The int key is boxed to Integer here and unboxed again for the lookup and the
                // subscription.
                Integer id = itemSynthesisChanged.keyAt(i);
                SynthesisChangedOptions changedOptions = itemSynthesisChanged.get(id);
                // Each item starts from the on-change option and then has all four settings copied
                // from the caller's options, so the caller's values replace any defaults set by
                // buildOnChangeOption.
                SubscriptionOptions options = SubscriptionOptions.buildOnChangeOption();
                options.setHighThreshold(changedOptions.getHighThreshold());
                options.setLowThreshold(changedOptions.getLowThreshold());
                options.setOnChange(changedOptions.getOnChange());
                options.setPeriod(changedOptions.getPeriod());
                request.addItemSubscription(id, options);
            }
        }

        // Every emitted vehicle data response is converted the same way as in synthesize, so each
        // change notification becomes one SynthesisResponse.
        return vehicleDataService.vehicleDataReceived(request).map(vehicleDataResponse -> {
            SynthesisResponse response = new SynthesisResponse();
            for (int i = 0; i < vehicleDataResponse.getVehicleDataItems().size(); i++) {
                int key = vehicleDataResponse.getVehicleDataItems().keyAt(i);
                List<VehicleDataItemResponse> responses = vehicleDataResponse.getVehicleDataItems().get(key);
                List<SynthesisObject> synthesisObjects = new ArrayList<>();
                for (VehicleDataItemResponse itemResponse : responses) {
                    SynthesisObject synthesisObject = new SynthesisObject();
                    synthesisObject.setError(itemResponse.getError());
                    synthesisObject.setValue(itemResponse.getValue());
                    if (itemResponse.getTimestamp() != null) {
                        synthesisObject.setTimestamp(new DateTime(itemResponse.getTimestamp() * 1000));
                    }
                    if (itemResponse.getUnit() != null) {
                        synthesisObject.setUnit(Unit.valueOf(itemResponse.getUnit()));
                    }
                    synthesisObjects.add(synthesisObject);
                }
                response.addItem(Item.valueOf(key), synthesisObjects);
            }
            return response;
        });
    }
}
