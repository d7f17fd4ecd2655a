/*
 * Reads requested vehicle data over BLE and returns it as one VehicleDataResponse, but only while
 * the session manager reports SESSION_OPEN. buildUseCaseSingle loads the selected virtual key and
 * passes it through the BLE connection check. It then hands the key to VehicleDataRequestFunction
 * together with both synthesis controllers and the requested items. The static helpers applyState
 * and toPaddedBinaryChars are called by that function to decode door, lock and window bit fields
 * into the response's status objects.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VehicleDataResponse.BaseItem;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorLockState;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsCloseStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.DoorsLockStatus;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowCloseState;
import com.solraria.kaas.library.external.VehicleDataResponse.WindowsCloseStatus;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.manager.SessionManager;
import com.solraria.kaas.library.connection.ble.BleConnectionCheck;

import io.reactivex.Single;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Named;

public class GetVehicleDataUseCase extends UseCase<VehicleDataResponse, GetVehicleDataUseCase.Params> {

    /**
     * Immutable carrier for the data items asked for in one call. The private constructor makes
     * of() the only way to create it.
     */
    public static final class Params {
        private final DataItem[] dataItems;

        private Params(DataItem... dataItems) {
            // A caller that passes an existing array rather than separate arguments shares that
            // array, so later changes to it are seen here.
            this.dataItems = dataItems;
        }

        public static Params of(DataItem... dataItems) {
            return new Params(dataItems);
        }

        @Override
        public String toString() {
            // Arrays.asList wraps the array so the items print in list form rather than as an
            // array reference.
            return "Params{" +
                    "dataItems=" + Arrays.asList(dataItems).toString() +
                    '}';
        }
    }

    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyLoader selectedVirtualKeyLoader;
    /**
     * Injected under the RabbitVehicleDataController name and placed first in the controller list
     * passed on below.
     */
    private final SynthesisService rabbitDataController;
    /**
     * Injected under the MouseVehicleDataController name and placed second in the controller list.
     */
    private final SynthesisService mouseDataController;
    /**
     * Read only for the open-session check in buildUseCaseSingle.
     */
    private final SessionManager sessionState;

    @Inject
    public GetVehicleDataUseCase(TaskExecutor taskExecutor, KaasConfig kaasConfig,
                          SessionManager sessionState, KaasBleClient bleClient, SelectedVirtualKeyLoader selectedVirtualKeyLoader,
                          @Named(value = "RabbitVehicleDataController") SynthesisService rabbitDataController,
                          @Named(value = "MouseVehicleDataController") SynthesisService mouseDataController) {
        super(taskExecutor);
        this.sessionState = sessionState;
        this.bleClient = bleClient;
        this.selectedVirtualKeyLoader = selectedVirtualKeyLoader;
        this.rabbitDataController = rabbitDataController;
        this.mouseDataController = mouseDataController;
    }

    @Override
    protected final String getName() {
        return "GetVehicleData";
    }

    @Override
    public final Single<VehicleDataResponse> buildUseCaseSingle(Params params) {
        // The state is read when this method runs. A closed session returns an error Single at
        // once, so no key is loaded and no BLE traffic happens.
        if (!sessionState.isInState(SessionManager.State.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        // The loaded key reaches the request function only after
        // BleConnectionCheck.requireConnected has checked it against the BLE client. A failure at
        // either step ends the Single with that error.
        final Single<VirtualKeyPrivate> virtualKeyPrivate = selectedVirtualKeyLoader.loadSelected().flatMap(BleConnectionCheck.requireConnected(bleClient));

        // The list order matters: VehicleDataRequestFunction walks it and uses the first
        // controller whose type fits the key's module type.
        return virtualKeyPrivate.flatMap(
                new VehicleDataRequestFunction(
                        bleClient,
                        Arrays.asList(rabbitDataController, mouseDataController),
                        params.dataItems
                )
        );
    }

    /**
     * Writes stateEntity into the slot of state chosen by index, but only when the container and
     * entity types pair up: DoorsCloseStatus with DoorCloseState, DoorsLockStatus with
     * DoorLockState, WindowsCloseStatus with WindowCloseState. Any other pairing, or an index with
     * no case, leaves state untouched. Example: a DoorsLockStatus, DoorLockState.LOCKED and index
     * 3 call setDoorRearLeft. The same object is returned, so callers may reassign it without
     * effect.
     */
    static Object applyState(Object state, Object stateEntity, int index) {
        if (state instanceof VehicleDataResponse.DoorsCloseStatus && stateEntity instanceof VehicleDataResponse.DoorCloseState) {
            // Door indexes run 0 to 6. Index 7, which the callers also pass, matches no case and
            // is ignored.
            switch (index) {
                case 1:
                    ((DoorsCloseStatus) state).setDoorFrontLeft((DoorCloseState) stateEntity);
                    break;
                case 2:
                    ((DoorsCloseStatus) state).setDoorFrontRight((DoorCloseState) stateEntity);
                    break;
                case 3:
                    ((DoorsCloseStatus) state).setDoorRearLeft((DoorCloseState) stateEntity);
                    break;
                case 4:
                    ((DoorsCloseStatus) state).setDoorRearRight((DoorCloseState) stateEntity);
                    break;
                case 5:
                    ((DoorsCloseStatus) state).setRearLid((DoorCloseState) stateEntity);
                    break;
                case 6:
                    ((DoorsCloseStatus) state).setFrontLid((DoorCloseState) stateEntity);
                    break;
                case 0:
                    ((DoorsCloseStatus) state).setOneDoor((DoorCloseState) stateEntity);
                    break;
            }
        }

        if (state instanceof VehicleDataResponse.DoorsLockStatus && stateEntity instanceof VehicleDataResponse.DoorLockState) {
            switch (index) {
                case 1:
                    ((DoorsLockStatus) state).setDoorFrontLeft((DoorLockState) stateEntity);
                    break;
                case 2:
                    ((DoorsLockStatus) state).setDoorFrontRight((DoorLockState) stateEntity);
                    break;
                case 3:
                    ((DoorsLockStatus) state).setDoorRearLeft((DoorLockState) stateEntity);
                    break;
                case 4:
                    ((DoorsLockStatus) state).setDoorRearRight((DoorLockState) stateEntity);
                    break;
                case 5:
                    ((DoorsLockStatus) state).setRearLid((DoorLockState) stateEntity);
                    break;
                case 6:
                    ((DoorsLockStatus) state).setFrontLid((DoorLockState) stateEntity);
                    break;
                case 0:
                    ((DoorsLockStatus) state).setOneDoor((DoorLockState) stateEntity);
                    break;
            }
        }

        if (state instanceof VehicleDataResponse.WindowsCloseStatus && stateEntity instanceof VehicleDataResponse.WindowCloseState) {
            // Windows use only indexes 0 to 5, with 5 meaning the roof. Indexes 6 and 7 are
            // ignored.
            switch (index) {
                case 1:
                    ((WindowsCloseStatus) state).setWindowFrontLeft((WindowCloseState) stateEntity);
                    break;
                case 2:
                    ((WindowsCloseStatus) state).setWindowFrontRight((WindowCloseState) stateEntity);
                    break;
                case 3:
                    ((WindowsCloseStatus) state).setWindowRearLeft((WindowCloseState) stateEntity);
                    break;
                case 4:
                    ((WindowsCloseStatus) state).setWindowRearRight((WindowCloseState) stateEntity);
                    break;
                case 5:
                    ((WindowsCloseStatus) state).setRoofOpen((WindowCloseState) stateEntity);
                    break;
                case 0:
                    ((WindowsCloseStatus) state).setOneWindow((WindowCloseState) stateEntity);
                    break;
            }
        }

        return state;
    }

    /**
     * Returns the bits of the item's value, least significant first, padded with '0' to at least 16 chars.
     */
    static char[] toPaddedBinaryChars(BaseItem baseItem) {
        // A Float value is truncated toward zero, e.g. 5.7f becomes 5. Any value that is neither
        // Float nor Integer fails the cast with ClassCastException.
        final Integer intValue = baseItem.getValue() instanceof Float
                ? Integer.valueOf(((Float) baseItem.getValue()).intValue())
                : (Integer) baseItem.getValue();
        // Integer.toBinaryString gives the bits most significant first, so reversing puts bit 0 at
        // index 0. "%-16s" pads on the right with spaces, and replace turns only those spaces into
        // '0', since a binary string has none. Example: 6 gives "110", reversed to "011" and
        // padded to "0110000000000000". A value needing more than 16 bits gives a longer array, of
        // which callers read indexes 0 to 15.
        final String paddedBits = String.format("%-16s", new StringBuilder(Integer.toBinaryString(intValue)).reverse().toString()).replace(' ', '0');
        return paddedBits.toCharArray();
    }
}
