/*
 * Turns a loaded virtual key into a vehicle data read. apply finds the BLE device by the key's
 * Bluetooth name and picks a synthesis controller by the key's module type. fetchVehicleData
 * splits the requested items into synthesis requests below a length limit, runs them in list order
 * and gathers all responses into one list. The mapping function then turns each item's
 * SynthesisObject values into typed wrappers and stores them in the matching VehicleDataResponse
 * field, decoding door, lock and window bit fields with GetVehicleDataUseCase's static helpers.
 * Client, controllers and items are fixed at construction, so every apply on one instance requests
 * the same items.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VehicleDataResponse.BaseItem;
import com.solraria.kaas.library.external.VehicleDataResponse.BooleanItem;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorLockState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsCloseStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsLockStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatArrayItem;
import com.solraria.kaas.library.external.VehicleDataResponse.FloatItem;
import com.solraria.kaas.library.external.VehicleDataResponse.IntegerItem;
import com.solraria.kaas.library.external.VehicleDataResponse.LongItem;
import com.solraria.kaas.library.external.VehicleDataResponse.StringItem;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowsCloseStatus;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
final class VehicleDataRequestFunction implements Function<VirtualKeyPrivate, Single<VehicleDataResponse>> {

    /**
     * Used only to look up the device for the key; the connection used for the requests comes from
     * that device.
     */
    private KaasBleClient client;
    /**
     * Walked in order by apply, so the position of each controller decides which one is picked
     * when several fit.
     */
    private List<SynthesisService> dataControllers;
    private DataItem[] items;

    /**
     * Fields are stored as given, with no copy of the list or the array.
     */
    VehicleDataRequestFunction(KaasBleClient client, List<SynthesisService> dataControllers, DataItem[] items) {
        this.client = client;
        this.dataControllers = dataControllers;
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Single<VehicleDataResponse> apply(VirtualKeyPrivate virtualKey) throws Exception {
        boolean disconnected;
        // A null device means no active connection or an unscanned device. The KaaSBleException
        // thrown below is turned by RxJava's flatMap into an error of the outer Single.
        KaasDevice kaasDevice = client.getKaasDevice(virtualKey.getBluetoothName());
        disconnected = kaasDevice == null;

        if (disconnected) throw new KaaSBleException("No active connection or device not scanned");

        // This one connection is used by every synthesis request of the call.
        KaasBleConnection connection = kaasDevice.getKaasBleConnection();

        // jump to onError if there is no implementation available for the key's module type
        for (SynthesisService dataController : dataControllers) {
            // The first controller matching the key's module type wins. RABBIT needs a
            // VehicleDataSynthesisService and MOUSE an UnsupportedSynthesisService. Any other
            // module type, or no matching controller, ends in the error below.
            if (dataController instanceof VehicleDataSynthesisService && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT)
                return fetchVehicleData(connection, dataController);
            if (dataController instanceof UnsupportedSynthesisService && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE)
                return fetchVehicleData(connection, dataController);
        }
        // Reached when no controller in the list fits the key's module type; it is returned as an
        // error Single rather than thrown.
        return Single.error(new IllegalArgumentException("Implementation not available"));
    }

    /**
     * Batches the item keys into SynthesisRequest objects, builds one synthesize call per request
     * on the given controller, and maps the ordered list of responses into a single
     * VehicleDataResponse.
     */
    private Single<VehicleDataResponse> fetchVehicleData(KaasBleConnection connection, SynthesisService dataController) {
        List<SynthesisRequest> synthesisRequests = new ArrayList<>();
        // The running total starts at 1 rather than 0, so every request counts one unit more than
        // its item lengths. After a split the total restarts at 1 plus the length of the item that
        // opened the new request.
        int currentLength = 1;
        // split the requested items into requests that stay below the length limit
        SynthesisRequest request = new SynthesisRequest();
        for (DataItem dataItem : items) {
            // skip items already in the current request
            for (DataItem.Entry dynamicItem : dataItem.dataItems) {
                // Only the request currently being filled is checked for the key, so a repeated
                // key inside one batch adds neither length nor a second entry.
                if (!request.getItemList().contains(dynamicItem.key.getValue())) {
                    currentLength = currentLength + dynamicItem.length;
                    // A request is closed once the running total would reach 245. Example: lengths
                    // 100, 100 and 50 give totals 101, 201 and 251, so the first two go into one
                    // request and the third opens a new one, whose total is then 51.
                    if (currentLength >= 245) {
                        synthesisRequests.add(request);
                        request = new SynthesisRequest();
                        currentLength = 1 + dynamicItem.length;
                    }
                    // The key is added after the possible split, so an item that would cross the
                    // limit lands in the new request, not the closed one.
                    request.addItem(dynamicItem.key.getValue());
                }
            }
        }
        // The last request is still open after the loop and is kept only if it received a key.
        if (!request.getItemList().isEmpty())
            synthesisRequests.add(request);

        // send the prepared requests one after another and collect all responses
        List<Single<SynthesisResponse>> synthesisCalls = new ArrayList<>();
        for (SynthesisRequest synthesisRequest : synthesisRequests) {
            // Only the Singles are built here. Single.concat below subscribes to them one at a
            // time in the order of synthesisRequests.
            synthesisCalls.add(dataController.synthesize(connection, synthesisRequest));
        }

        // concat emits each response in request order, and buffer with the request count gathers
        // them into one list. singleOrError then turns that Flowable back into a Single. An error
        // from any synthesize call stops the chain, and no response is built.
        final Single<List<SynthesisResponse>> listObservable = Single.concat(synthesisCalls).buffer(synthesisRequests.size()).singleOrError();
        return listObservable.map(new io.reactivex.functions.Function<List<SynthesisResponse>, VehicleDataResponse>() {
            @Override
            public VehicleDataResponse apply(List<SynthesisResponse> synthesisResponses) {
                // A fresh response per emission; every field is filled only from items found in
                // the responses.
                VehicleDataResponse vehicleDataResponse = new VehicleDataResponse();

                for (SynthesisResponse response : synthesisResponses) {
                    // Responses are visited in request order, so a field set by a later response
                    // replaces what an earlier one set for the same item type.
                    Map<Item, List<SynthesisObject>> map = response.getSynthesisResponseItems();

                    for (Map.Entry<Item, List<SynthesisObject>> entry : map.entrySet()) {
                        Item item = entry.getKey();

                        // Reset for each item so a value from the previous map entry cannot leak
                        // into this one.
                        BaseItem itemWrapper = null;
                        for (SynthesisObject entryItem : entry.getValue()) {
                            // of several float values the highest one is kept
                            if (entryItem.getValue() instanceof Float) {
                                if (itemWrapper == null) {
                                    itemWrapper
                                            = new FloatItem(
                                            (Float) entryItem.getValue(),
                                            entryItem.getTimestamp(),
                                            entryItem.getUnit(),
                                            entryItem.getError()
                                    );
                                } else {
                                    // The comparison is strict, so of equal Float values the first
                                    // one read is kept. Example: values 2.0, 3.5 and 3.5 keep the
                                    // first 3.5 with its timestamp.
                                    if (((Float) entryItem.getValue()) > ((Float) itemWrapper.getValue())) {
                                        itemWrapper
                                                = new FloatItem(
                                                (Float) entryItem.getValue(),
                                                entryItem.getTimestamp(),
                                                entryItem.getUnit(),
                                                entryItem.getError()
                                        );
                                    }
                                }
                            } else if (entryItem.getValue() instanceof Long) {
                                // Non-Float values are not compared; each one replaces the
                                // wrapper, so the last value in the list wins.
                                itemWrapper = new LongItem((Long) entryItem.getValue(), entryItem.getTimestamp(), entryItem.getUnit(), entryItem.getError());
                            } else if (entryItem.getValue() instanceof Integer) {
                                itemWrapper = new IntegerItem((Integer) entryItem.getValue(), entryItem.getTimestamp(), entryItem.getUnit(), entryItem.getError());
                            } else if (entryItem.getValue() instanceof String) {
                                itemWrapper = new StringItem((String) entryItem.getValue(), entryItem.getTimestamp(), entryItem.getUnit(), entryItem.getError());
                            } else if (entryItem.getValue() instanceof Boolean) {
                                itemWrapper = new BooleanItem((Boolean) entryItem.getValue(), entryItem.getTimestamp(), entryItem.getUnit(), entryItem.getError());
                            } else if (entryItem.getValue() instanceof List) {
                                // The cast to List<Float> is unchecked, so the element types are
                                // not verified here.
                                itemWrapper = new FloatArrayItem((List<Float>) entryItem.getValue(), entryItem.getTimestamp(), entryItem.getUnit(), entryItem.getError());
                            } else {
                                // Any other value type is kept unchanged in a plain BaseItem.
                                itemWrapper = new BaseItem(entryItem.getValue(), entryItem.getTimestamp(), entryItem.getUnit(), entryItem.getError());
                            }
                        }
                        // items without value or with an error are skipped
                        if (itemWrapper == null
                                || itemWrapper.getError() != 0)
                            continue;
                        // Each case writes the wrapper into its own response field. Item types
                        // without a case go to the generic list.
                        switch (item) {
                            case ITEM_FUELLEVEL:
                                vehicleDataResponse.fuelLevel = new VehicleDataResponse.FuelLevel(itemWrapper);
                                break;

                            case ITEM_GAS_LEVEL:
                                vehicleDataResponse.gasLevel = new VehicleDataResponse.GasLevel(itemWrapper);
                                break;

                            case ITEM_IGNITIONSTATUS:
                                // A Float value is rounded to an int with Math.round so the status
                                // is exposed as an IntegerItem, e.g. 1.4f becomes 1 and 2.5f
                                // becomes 3. Time, unit and error are carried over.
                                if (itemWrapper instanceof FloatItem) {
                                    FloatItem floatItem = (FloatItem) itemWrapper;
                                    vehicleDataResponse.ignitionStatus
                                            = new VehicleDataResponse.IgnitionStatus(
                                            new IntegerItem(
                                                    Math.round(floatItem.getValue()),
                                                    floatItem.getTime(),
                                                    floatItem.getUnit(),
                                                    floatItem.getError()
                                            )
                                    );
                                } else {
                                    vehicleDataResponse.ignitionStatus
                                            = new VehicleDataResponse.IgnitionStatus(itemWrapper);
                                }
                                break;

                            case ITEM_TRANSMISSION:
                                // Same Float-to-int rounding as the ignition status. Other
                                // wrappers are used as they are.
                                if (itemWrapper instanceof FloatItem) {
                                    FloatItem floatItem = (FloatItem) itemWrapper;

                                    IntegerItem intItem = new IntegerItem(
                                            Math.round(floatItem.getValue()),
                                            floatItem.getTime(),
                                            floatItem.getUnit(),
                                            itemWrapper.getError()
                                    );
                                    vehicleDataResponse.transmissionPosition
                                            = new VehicleDataResponse.TransmissionPosition(intItem);
                                } else {
                                    vehicleDataResponse.transmissionPosition
                                            = new VehicleDataResponse.TransmissionPosition(itemWrapper);
                                }
                                break;

                            // ITEM_ANON0 fills transmissionPosition only while it is still empty,
                            // with the same rounding of Float values. An ITEM_TRANSMISSION reached
                            // later still overwrites it, so the result depends on the order in
                            // which items are visited.
                            case ITEM_ANON0:
                                if (vehicleDataResponse.transmissionPosition == null) {
                                    final BaseItem transmissionItem;
                                    if (itemWrapper instanceof FloatItem) {
                                        FloatItem floatItem = (FloatItem) itemWrapper;
                                        transmissionItem = new IntegerItem(
                                                Math.round(floatItem.getValue()),
                                                floatItem.getTime(),
                                                floatItem.getUnit(),
                                                itemWrapper.getError()
                                        );
                                    } else {
                                        transmissionItem = itemWrapper;
                                    }
                                    vehicleDataResponse.transmissionPosition
                                            = new VehicleDataResponse.TransmissionPosition(transmissionItem);
                                }
                                break;

                            case ITEM_BATTERYVOLTAGE:
                                vehicleDataResponse.batteryVoltage
                                        = new VehicleDataResponse.BatteryVoltage(itemWrapper);
                                break;

                            case ITEM_BATTERYCAPACITY:
                                vehicleDataResponse.batteryCapacity
                                        = new VehicleDataResponse.BatteryCapacity(itemWrapper);
                                break;

                            case ITEM_COOLANTTEMPERATURE:
                                vehicleDataResponse.coolantTemperature
                                        = new VehicleDataResponse.CoolantTemperature(itemWrapper);
                                break;

                            case ITEM_STATEOFCHARGE:
                                vehicleDataResponse.stateOfCharge
                                        = new VehicleDataResponse.StateOfCharge(itemWrapper);
                                break;

                            case ITEM_ENGINESPEED:
                                vehicleDataResponse.engineSpeed
                                        = new VehicleDataResponse.EngineSpeed(itemWrapper);
                                break;

                            case ITEM_VEHICLESPEED:
                                vehicleDataResponse.vehicleSpeed
                                        = new VehicleDataResponse.VehicleSpeed(itemWrapper);
                                break;

                            case ITEM_ENGINEOIL_REMAININGLIFE:
                                vehicleDataResponse.remainingEngineOilLife
                                        = new VehicleDataResponse.RemainingEngineOilLife(itemWrapper);
                                break;

                            case ITEM_TYREPRESSUREFRONTLEFT:
                                // The first tyre item creates the TirePressure from its own
                                // wrapper; later tyre items only set their corner. Each corner
                                // needs a Float value, and a wrapper holding another type makes
                                // the cast throw ClassCastException.
                                if (vehicleDataResponse.tirePressure == null) {
                                    vehicleDataResponse.tirePressure
                                            = new VehicleDataResponse.TirePressure(itemWrapper);
                                }
                                vehicleDataResponse.tirePressure.setFrontLeft((Float) itemWrapper.getValue());
                                break;

                            case ITEM_TYREPRESSUREFRONTRIGHT:
                                if (vehicleDataResponse.tirePressure == null) {
                                    vehicleDataResponse.tirePressure
                                            = new VehicleDataResponse.TirePressure(itemWrapper);
                                }
                                vehicleDataResponse.tirePressure.setFrontRight((Float) itemWrapper.getValue());
                                break;

                            case ITEM_TYREPRESSUREREARLEFT:
                                if (vehicleDataResponse.tirePressure == null) {
                                    vehicleDataResponse.tirePressure
                                            = new VehicleDataResponse.TirePressure(itemWrapper);
                                }
                                vehicleDataResponse.tirePressure.setRearLeft((Float) itemWrapper.getValue());
                                break;

                            case ITEM_TYREPRESSUREREARRIGHT:
                                if (vehicleDataResponse.tirePressure == null) {
                                    vehicleDataResponse.tirePressure
                                            = new VehicleDataResponse.TirePressure(itemWrapper);
                                }
                                vehicleDataResponse.tirePressure.setRearRight((Float) itemWrapper.getValue());
                                break;

                            case ITEM_ODOMETER:
                                vehicleDataResponse.odometer
                                        = new VehicleDataResponse.Odometer(itemWrapper);
                                break;

                            case ITEM_GNSS_POSITION:
                                // A position that is not a list of floats is replaced by a
                                // BaseItem holding an empty list, keeping time, unit and error, so
                                // gpsLocation is always built from list data.
                                if (!(itemWrapper instanceof FloatArrayItem)) {
                                    itemWrapper
                                            = new BaseItem(
                                            Arrays.asList(new Object[0]),
                                            itemWrapper.getTime(),
                                            itemWrapper.getUnit(),
                                            itemWrapper.getError()
                                    );
                                }
                                vehicleDataResponse.gpsLocation = new VehicleDataResponse.GpsLocation(itemWrapper);
                                break;

                            case ITEM_DOORS_CLOSE_STATUS:
                                // The status object is created from the first wrapper seen. The
                                // loop below then writes all of its positions through applyState.
                                if (vehicleDataResponse.doorsCloseStatus == null) {
                                    vehicleDataResponse.doorsCloseStatus
                                            = new VehicleDataResponse.DoorsCloseStatus(itemWrapper);
                                }
                                DoorsCloseStatus closeStatus = vehicleDataResponse.doorsCloseStatus;
                                // the first 8 bits flag the available positions, the next 8 bits hold their state
                                char[] closeBits = GetVehicleDataUseCase.toPaddedBinaryChars(itemWrapper);
                                final char[] closeFlags = Arrays.copyOfRange(closeBits, 0, 8);
                                final char[] closeStates = Arrays.copyOfRange(closeBits, 8, 16);
                                // Index i pairs flag bit i with state bit i+8. Example: 769
                                // decodes to flags "10000000" and states "11000000", so index 0
                                // becomes OPEN through setOneDoor. Indexes 1 to 7 become
                                // NOT_AVAILABLE, including index 1 although its state bit is set.
                                // Index 7 matches no case in applyState and changes nothing.
                                for (int index = 0; index < closeFlags.length; index++) {
                                    char code = closeFlags[index];
                                    if (code == 0x31) {
                                        char current = closeStates[index];
                                        if (current == 0x31) {
                                            // OPEN
                                            closeStatus = (DoorsCloseStatus) GetVehicleDataUseCase.applyState(closeStatus, DoorCloseState.OPEN, index);
                                        } else {
                                            // CLOSED
                                            closeStatus = (DoorsCloseStatus) GetVehicleDataUseCase.applyState(closeStatus, DoorCloseState.CLOSED, index);
                                        }
                                    } else {
                                        // A cleared flag bit means NOT_AVAILABLE, whatever the
                                        // state bit says.
                                        closeStatus = (DoorsCloseStatus) GetVehicleDataUseCase.applyState(closeStatus, DoorCloseState.NOT_AVAILABLE, index);
                                    }
                                }
                                // applyState returns the same object it was given, so this
                                // assignment keeps the field pointing at the updated status.
                                vehicleDataResponse.doorsCloseStatus = closeStatus;
                                break;

                            case ITEM_DOORS_LOCK_STATUS:
                                // Same layout as the door close status: the first eight bits flag
                                // available positions and the next eight hold their state.
                                if (vehicleDataResponse.doorsLockStatus == null) {
                                    vehicleDataResponse.doorsLockStatus
                                            = new VehicleDataResponse.DoorsLockStatus(itemWrapper);
                                }
                                DoorsLockStatus lockStatus = vehicleDataResponse.doorsLockStatus;
                                char[] lockBits = GetVehicleDataUseCase.toPaddedBinaryChars(itemWrapper);
                                final char[] lockFlags = Arrays.copyOfRange(lockBits, 0, 8);
                                final char[] lockStates = Arrays.copyOfRange(lockBits, 8, 16);
                                for (int index = 0; index < lockFlags.length; index++) {
                                    char code = lockFlags[index];
                                    if (code == 0x31) {
                                        char current = lockStates[index];
                                        // Polarity differs from the close status: a set state bit
                                        // means UNLOCKED and a cleared one LOCKED.
                                        if (current == 0x31) {
                                            // UNLOCKED
                                            lockStatus = (DoorsLockStatus) GetVehicleDataUseCase.applyState(lockStatus, DoorLockState.UNLOCKED, index);
                                        } else {
                                            // LOCKED
                                            lockStatus = (DoorsLockStatus) GetVehicleDataUseCase.applyState(lockStatus, DoorLockState.LOCKED, index);
                                        }
                                    } else {
                                        lockStatus = (DoorsLockStatus) GetVehicleDataUseCase.applyState(lockStatus, DoorLockState.NOT_AVAILABLE, index);
                                    }
                                }
                                vehicleDataResponse.doorsLockStatus = lockStatus;
                                break;

                            case ITEM_WINDOWS_CLOSE_STATUS:
                                // Same bit layout as the door fields. Only indexes 0 to 5 reach a
                                // window slot in applyState, with 5 meaning the roof.
                                if (vehicleDataResponse.windowsStatus == null) {
                                    vehicleDataResponse.windowsStatus
                                            = new VehicleDataResponse.WindowsCloseStatus(itemWrapper);
                                }
                                WindowsCloseStatus windowStatus = vehicleDataResponse.windowsStatus;
                                char[] windowBits = GetVehicleDataUseCase.toPaddedBinaryChars(itemWrapper);
                                final char[] windowFlags = Arrays.copyOfRange(windowBits, 0, 8);
                                final char[] windowStates = Arrays.copyOfRange(windowBits, 8, 16);
                                for (int index = 0; index < windowFlags.length; index++) {
                                    char code = windowFlags[index];
                                    if (code == 0x31) {
                                        char current = windowStates[index];
                                        // A set state bit means OPEN and a cleared one CLOSED, as
                                        // for the doors.
                                        if (current == 0x31) {
                                            // OPEN
                                            windowStatus = (WindowsCloseStatus) GetVehicleDataUseCase.applyState(windowStatus, VehicleDataResponse.WindowCloseState.OPEN, index);
                                        } else {
                                            // CLOSED
                                            windowStatus = (WindowsCloseStatus) GetVehicleDataUseCase.applyState(windowStatus, WindowCloseState.CLOSED, index);
                                        }
                                    } else {
                                        // A cleared flag bit gives NOT_AVAILABLE for that window
                                        // position.
                                        windowStatus = (WindowsCloseStatus) GetVehicleDataUseCase.applyState(windowStatus, WindowCloseState.NOT_AVAILABLE, index);
                                    }
                                }
                                vehicleDataResponse.windowsStatus = windowStatus;
                                break;

                            default:
                                // Item types without their own field are appended in the order
                                // they are visited, so repeated item types appear more than once.
                                vehicleDataResponse.generic.add(itemWrapper);
                        }
                    }
                }
                // Fields whose items were missing, had no value or carried a non-zero error stay
                // as the constructor left them.
                return vehicleDataResponse;
            }
        });
    }
}
