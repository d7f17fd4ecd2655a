package com.solraria.kaas.library;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.room.EmptyResultSetException;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.exception.BleAuthenticationException;
import com.solraria.kaas.ble.exception.BleException;
import com.solraria.kaas.core.repository.exception.ApiUnauthorizedException;
import com.solraria.kaas.core.security.exception.CorruptedKeystoreException;
import com.solraria.kaas.library.exception.AlreadyInitializedException;
import com.solraria.kaas.library.exception.NotInitializedException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.library.external.ConnectionResult;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.OpenSessionResult;
import com.solraria.kaas.library.external.RevokeVirtualKeyRequest;
import com.solraria.kaas.library.external.RevokeVirtualKeyResult;
import com.solraria.kaas.library.external.ScanResult;
import com.solraria.kaas.library.external.SelectVirtualKeyRequest;
import com.solraria.kaas.library.external.SessionRequest;
import com.solraria.kaas.library.external.SessionResponse;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.UpdateVirtualKeyRequest;
import com.solraria.kaas.library.external.UserAuthenticationController;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.external.VirtualKey;
import com.solraria.kaas.library.internal.di.component.DaggerKAASLibraryComponent;
import com.solraria.kaas.library.internal.di.component.KAASLibraryComponent;
import com.solraria.kaas.library.internal.di.module.KAASLibraryModule;
import com.solraria.kaas.library.preferences.AppConfigStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.push.NoPushController;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.push.PushMessage;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectDeviceUseCase;
import com.solraria.kaas.library.usecase.DiscoverVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase;
import com.solraria.kaas.library.usecase.RevokeVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SendCommandUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase;
import com.solraria.kaas.library.usecase.UpdateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase;
import com.solraria.kaas.logging.Plop;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.integrity.device.check.detector.DebugDetector;
import com.integrity.device.check.detector.EmulatorDetector;
import com.integrity.device.check.detector.RootDetector;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.NotActiveException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Main access point to the API
 * This library can be initialized once per runtime
 *
 * <pre>{@code
 * // Minimal
 * KAAS.shared.init(application);
 *
 * // Configured
 * KAAS.shared.init(
 *      new KAAS.Config(application).enablePushNotification(pushController));
 * }
 * </pre>
 */

public enum KAAS {
    shared; // singleton

    private static final String ERROR_VIRTUAL_KEY = "VirtualKey";
    private static final String ERROR_COMMAND = "Command";
    private static final String ERROR_SYNTHESIS_CHANGES = "SynthesisChangedRequest";
    private static final String ERROR_NULL_ARGUMENT = "%s can not be null";
    private static final String KAAS_URL = "https://api.vehicle-backend.example/";

    private Config config;
    private ExecutorService cancelableThreadsExecutor = null;
    private KAASLibraryComponent kaasLibraryComponent;

    //region - Injected dependencies.

    @Inject ConnectionStateUseCase connectionState;
    @Inject GetVirtualKeysUseCase getVirtualKeys;
    @Inject CloseSessionUseCase closeSession;
    @Inject ConnectionStateChangedUseCase connectionStateChanged;
    @Inject DiscoverVehicleDataUseCase discoverVehicleData;
    @Inject ReadRawVehicleDataUseCase readRawVehicleData;
    @Inject CreateVirtualKeyUseCase createVirtualKey;
    @Inject UpdateClientDeviceUseCase updateClientDevice;
    @Inject SelectVirtualKeyUseCase selectVirtualKeyUseCase;
    @Inject GetVehicleDataUseCase getVehicleData;
    @Inject UpdateVirtualKeyUseCase updateVirtualKey;
    @Inject GetSessionRequestTokenUseCase createSessionRequestToken;
    @Inject GetSelectedVirtualKeyUseCase getSelectedVirtualKey;
    @Inject OpenSessionUseCase openSessionUseCase;
    @Inject VehicleDataChangedUseCase vehicleDataChanged;
    @Inject DisconnectDeviceUseCase disconnectVehicle;
    @Inject BluetoothStateChangedUseCase bluetoothStateChanged;
    @Inject ScanVehicleUseCase scanVehicle;
    @Inject ConnectVehicleUseCase connectVehicle;
    @Inject RevokeVirtualKeyUseCase revokeVirtualKeyUseCase;
    @Inject SendCommandUseCase sendCommand;
    @Inject GetSessionRequestTokenUseCase getSessionRequestTokenUseCase;
    @Inject AppConfigStore sensitivePreferences;
    @Inject SessionPrefsStore kaasPreferences;

    //endregion

    /**
     * Initialize KAAS using a {@link android.app.Application} object.
     *
     * @param application the Android application.
     */
    public final void init(Application application) {
        KAAS.Config config = new KAAS.Config(application);
        init(config);
    }

    /**
     * Initialize KAAS using a {@link com.solraria.kaas.library.KAAS.Config} object.
     * <p>
     * Configuration description can be found in Config.
     *
     * @throws AlreadyInitializedException if library is already initialized
     */
    public final void init(KAAS.Config config) {
        // this.config doubles as the "initialized" marker. It is set only inside
        // initializeInjector, and clear() resets it so init can run again.
        if (config == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT, "config"));
        } else if (this.config != null) {
            throw new AlreadyInitializedException();
        }

        // Order matters. The injector must run first: it sets config and the injected fields that
        // safetyCheckAsync and initializeRepository use. Running the check before it could end in
        // NotInitializedException inside the background task.
        initializeInjector(config);
        safetyCheckAsync();
        initExternalLibraries(config.application);
        initializeRepository();
    }

    /**
     * Clear this library resources by resetting its non-final fields.
     * User must re-init this instance
     */
    public final void clear() throws IllegalAccessException {
        // The executor's threads are shut down first. Then reflection nulls every non-final declared
        // field: config, the component, the executor and all injected use cases. After this, every
        // public method that checks kaasLibraryComponent throws NotInitializedException until init
        // is called again. Static final constants, including the enum constant, are left alone.
        killCancelableThreadExecutor();
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field f : declaredFields) {
            f.setAccessible(true);
            if (!Modifier.isFinal(f.getModifiers())) {
                f.set(this, null);
            }
        }
    }

    ///// Public FEATURES /////

    public final boolean isSessionOpened() {
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        return kaasPreferences.getBoolean(SessionPrefsStore.SessionKey.SESSION_OPEN);
    }

    /**
     * <p>
     *     Retrieves the session request token, with user authentication when it is enabled
     *     in the {@link #config}.
     * </p>
     *
     * @return KaasLibrary Callable Object
     */
    public final Callable<SessionRequest, Single<SessionRequest>>

    getSessionRequestToken() {
        initializeSafetyCheck(this.config);

        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else {
            // Token retrieval asks for user authentication exactly when a
            // UserAuthenticationController was configured, so no argument check is needed here.
            boolean userAuthenticationEnabled = getKaasLibraryComponent().isUserAuthenticationEnabled();
            return this.getSessionRequestTokenUseCase.toRxCallable(userAuthenticationEnabled);
        }
    }

    /**
     * <p>
     *     Creates a token which is necessary to open a session.<br/><br/>
     * </p>
     * @return Callable of the SessionRequest
     */
    public final Callable<SessionRequest, Single<SessionRequest>>

    createSessionRequestToken() {
        initializeSafetyCheck(this.config);
        return createSessionRequestToken(false);
    }

    /**
     * <p>
     *     Creates a token which is necessary to open a session. <br/>
     *     Parameter <code>addUserAuthentication</code> determines whether to request an authentication from a user.
     *     An additional parameter for <code>UserAuthenticationController</code> is needed upon initialization of the SDK. <br/><br/>
     * </p>
     * @param addUserAuthentication represents the usage of user authentication.
     * @throws IllegalArgumentException if <code>UserAuthenticationController</code> is not implemented.
     * @return Callable of the SessionRequest
     */
    public final Callable<SessionRequest, Single<SessionRequest>> createSessionRequestToken(boolean addUserAuthentication) {
        initializeSafetyCheck(this.config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if(addUserAuthentication && !kaasLibraryComponent.isUserAuthenticationEnabled()) {
            throw new IllegalArgumentException(
                    "If user authentication is required, provide a " +
                    "`UserAuthenticationController` implementation using " +
                    "Config#userAuthenticationController().");
        } else {
            return this.createSessionRequestToken.toRxCallable(addUserAuthentication);
        }
    }

    /**
     * Open a session to execute commands.
     *
     * @param sessionResponse from {@link #createSessionRequestToken()}
     * @return Callable of the OpenSessionResult
     */
    public final Callable<OpenSessionResult, Single<OpenSessionResult>>

    openSession(SessionResponse sessionResponse) {
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if (sessionResponse == null) {
            throw new IllegalArgumentException(
                    String.format("%s can not be null", "sessionResponse"));
        } else {
            // Unlike most methods, the safety roll here happens only after both argument checks
            // pass.
            initializeSafetyCheck(this.config);
            return this.openSessionUseCase.toRxCallable(OpenSessionUseCase.Params.of(sessionResponse.getToken()));
        }
    }

    /**
     * Closes the current session.
     */
    public final Callable<Boolean, Single<Boolean>>

    closeSession() {
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else {
            // A null parameter is passed because closing a session takes no input.
            return this.closeSession.toRxCallable(null);
        }
    }

    /**
     * <p>
     * This method fetches the virtual keys
     * </p>
     *
     * @return The list of virtual keys
     */
    public final Callable<List<VirtualKey>, Flowable<List<VirtualKey>>>

    getVirtualKeys() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else {
            return getVirtualKeys.toFlowableCallable(null);
        }
    }

    /**
     * <p>
     * This method is used to create a virtual key from a given request
     * </p>
     *
     * @param createVirtualKeyRequest A request to create a virtual key.
     * @return Callable of the created VirtualKey
     */
    public final Callable<VirtualKey, Single<VirtualKey>>

    createVirtualKey(CreateVirtualKeyRequest createVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw  new NotInitializedException();
        } else if (createVirtualKeyRequest == null) {
            throw new IllegalArgumentException(
                    String.format("%s can not be null", "CreateVirtualKeyRequest"));
        } else {
            return createVirtualKey.toRxCallable(createVirtualKeyRequest);
        }
    }

    /**
     * <p>
     * This method is used to update an existing virtual key.
     * </p>
     *
     * @param updateVirtualKeyRequest A request to update an existing virtual key.
     * @return Callable of the updated VirtualKey
     */
    public final Callable<VirtualKey, Single<VirtualKey>>

    updateVirtualKey(UpdateVirtualKeyRequest updateVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if (updateVirtualKeyRequest == null) {
            throw new IllegalArgumentException(
                    String.format("%s can not be null", "UpdateVirtualKeyRequest"));
        } else {
            return updateVirtualKey.toRxCallable(updateVirtualKeyRequest);
        }
    }

    /**
     * <p>
     * This method is used to select a virtual key for connection.
     * </p>
     *
     * @param selectVirtualKeyRequest A select virtual key request, that denotes the virtual key
     *                                which needs to be selected.
     * @return Callable of the selected VirtualKey
     */
    public final Callable<VirtualKey, Single<VirtualKey>>

    selectVirtualKey(SelectVirtualKeyRequest selectVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if(selectVirtualKeyRequest == null) {
            throw new IllegalArgumentException(
                    String.format("%s can not be null", "SelectVirtualKeyRequest"));
        } else {
            return selectVirtualKeyUseCase.toRxCallable(selectVirtualKeyRequest);
        }
    }

    /**
     * <p>
     * This method is used to get the selected virtual key record.
     * </p>
     *
     * @return {@link VirtualKey} which is selected for connection.
     */
    public final Callable<VirtualKey, Single<VirtualKey>>

    getSelectedVirtualKey() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else {
            return getSelectedVirtualKey.toRxCallable(null);
        }
    }

    /**
     * <p>
     * This method is used to revoke a virtual key.
     * </p>
     *
     * @param revokeVirtualKeyRequest A revoke virtual key request, that denotes the virtual key
     *                                which needs to be revoked.
     * @return Callable of the RevokeVirtualKeyResult
     */
    public final Callable<RevokeVirtualKeyResult, Single<RevokeVirtualKeyResult>>

    revokeVirtualKey(RevokeVirtualKeyRequest revokeVirtualKeyRequest) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if (revokeVirtualKeyRequest == null) {
            throw new IllegalArgumentException(
                    String.format("%s can not be null", "RevokeVirtualKeyRequest"));
        } else {
            return revokeVirtualKeyUseCase.toRxCallable(revokeVirtualKeyRequest);
        }
    }

    /**
     * Get a flowable on the bluetooth state.
     */
    public final Callable<BluetoothState, Flowable<BluetoothState>>

    bluetoothStateChanged() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            return bluetoothStateChanged.toFlowableCallable(null);}
    }

    /**
     * Discover nearby BLE Vehicle.
     *
     * @param duration scan duration in seconds
     * @return the scan result.
     */
    public final Callable<ScanResult, Single<ScanResult>>

    scan(int duration) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            // duration is always taken as seconds. No range check is done here.
            return scanVehicle.toRxCallable(ScanVehicleUseCase.Params.of(duration, TimeUnit.SECONDS));}
    }

    /**
     * Discover nearby BLE Vehicle and connect to it, with a 30 seconds timeout.
     * <p>
     * Timeout may be configured, see {@link #connect(int, boolean)} instead.
     *
     * @return the connection result.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>>

    connect() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            // Defaults: a 30-second timeout and autoSelect off.
            return connectVehicle.toFlowableCallable(
                    (new ConnectVehicleUseCase.Params.Builder())
                            .timeout(30L, TimeUnit.SECONDS)
                            .autoSelect(false).build());}
    }

    /**
     * Discover nearby BLE Vehicle and connect to it.
     *
     * @param timeoutInSeconds set in seconds.
     * @return the connection result.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>>

    connect(int timeoutInSeconds) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            ConnectVehicleUseCase.Params bleConnectionParams = new ConnectVehicleUseCase.Params.Builder()
                    .timeout(timeoutInSeconds, TimeUnit.SECONDS)
                    .autoSelect(false)
                    .build();
            return connectVehicle.toFlowableCallable(bleConnectionParams);}
    }

    /**
     * Discover nearby BLE Vehicle and connect to it.
     *
     * @param timeoutInSeconds set in seconds.
     * @param autoSelect flag passed to the connection parameters.
     * @return the connection result.
     */
    public final Callable<ConnectionResult, Flowable<ConnectionResult>>

    connect(int timeoutInSeconds, boolean autoSelect) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            ConnectVehicleUseCase.Params bleConnectionParams = new ConnectVehicleUseCase.Params.Builder()
                    .timeout(timeoutInSeconds, TimeUnit.SECONDS)
                    .autoSelect(autoSelect)
                    .build();
            return connectVehicle.toFlowableCallable(bleConnectionParams);}
    }

    /**
     * Get a flowable on bluetooth connection state.
     */
    public final Callable<BleConnectionState, Flowable<BleConnectionState>>

    connectionStateChanged() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            return connectionStateChanged.toFlowableCallable(null);}
    }

    /**
     * Tells whether a vehicle is connected.
     */
    public final Callable<Boolean, Single<Boolean>>  isConnected() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            return connectionState.toRxCallable(null);}
    }

    /**
     * Disconnect from connected Car.
     *
     * @return Callable of the disconnection result
     */
    public final Callable<Boolean, Single<Boolean>> disconnect() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            return disconnectVehicle.toRxCallable(null);}
    }

    /**
     * Send a command to the vehicle to execute and obtain commandResult.
     * (uses a default timeout of 6 seconds.)
     *
     * @param command command to be sent for execution.
     * @return the commandResult after execution of the given command.
     */
    public final Callable<CommandResult, Single<CommandResult>> sendCommand(Command command) {
        initializeSafetyCheck(config);
        // The default command timeout is 6 seconds.
        return sendCommand(command, 6);
    }

    /**
     * Send a command to the vehicle to execute and obtain commandResult.
     *
     * @param command       command to be sent for execution.
     * @param timoutSeconds the timeout in seconds for the command to be executed by the vehicle.
     * @return the commandResult after execution of the given command.
     */
    public final Callable<CommandResult, Single<CommandResult>>
    sendCommand(Command command, int timoutSeconds) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if (command == null) {
            throw new IllegalArgumentException(String.format(ERROR_NULL_ARGUMENT,
                                                             ERROR_COMMAND));
        }
        return sendCommand.toRxCallable(SendCommandUseCase.CommandParams.of(command, timoutSeconds));
    }

    /**
     * Read vehicle raw data.
     *
     * @return SynthesisResponse for the given request.
     */
    public final Callable<SynthesisResponse, Single<SynthesisResponse>>
    readRawVehicleData(SynthesisRequest synthesisRequest) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else {
            // synthesisRequest is not null-checked here, unlike the other request arguments.
            return readRawVehicleData.toRxCallable(ReadRawVehicleDataUseCase.Params.of(synthesisRequest));
        }
    }

    /**
     * Fetch vehicle data for the given data items.
     *
     * @param dataItems items for which the data has to be fetched
     * @return VehicleDataResponse for the given items.
     */
    public final Callable<VehicleDataResponse, Single<VehicleDataResponse>>
    getVehicleData(DataItem... dataItems) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else {
            return getVehicleData.toRxCallable(GetVehicleDataUseCase.Params.of(dataItems));
        }
    }

    /**
     * Discovers the data items available on the vehicle.
     */
    public final Callable<List<Item>, Single<List<Item>>>

    discoverVehicleData() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            return discoverVehicleData.toRxCallable(null);}
    }

    /**
     * Fetches vehicle data asynchronously.
     *
     * @return SynthesisResponse for the given request.
     */
    public final Callable<SynthesisResponse, Flowable<SynthesisResponse>>
    vehicleDataChanged(SynthesisChangedRequest synthesisChangedRequest) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();}
        else {
            return vehicleDataChanged.toFlowableCallable(
                    VehicleDataChangedUseCase.Params.of(synthesisChangedRequest));}
    }

    /**
     * get the configured UserAuthenticationController
     *
     * @return UserAuthenticationController
     */

    public final UserAuthenticationController getUserAuthenticationController() {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        }
        // This returns null when no controller was configured, because Config never gives one a
        // default.
        return config.userAuthenticationController;
    }

    /**
     * get KaasBleClient
     *
     * @return KaasBleClient
     */
    public final KaasBleClient getKaasBleClient() {
        initializeSafetyCheck(config);
        if (this.kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else return this.kaasLibraryComponent.getKaasBleClient();
    }

    ///// Private STUFF /////

    private void initializeSafetyCheck(KAAS.Config config) {
        // nextInt(100) returns 0 to 99. Values 0 to 25 start a background check, so each public
        // call has a 26/100 chance. sendCommand(Command) rolls once itself and again in the
        // two-argument overload.
        int percent = (new Random()).nextInt(100);
        if ((float) percent > 25.0F) {
            return;
        }

        // The check runs asynchronously, so the calling method carries on and returns before the
        // check result is known.
        this.safetyCheckAsync();
    }

    /**
     * Double-checked locking: only the first caller builds the component. config and
     * kaasLibraryComponent are assigned before inject(this), so the injected fields are filled
     * after both markers are already non-null.
     */
    private void initializeInjector(KAAS.Config config) {
        if (this.kaasLibraryComponent == null) {
            synchronized (this) {
                if (this.kaasLibraryComponent == null) {
                    KAASLibraryComponent component = DaggerKAASLibraryComponent
                            .builder()
                            .kaasLibraryModule(
                            new KAASLibraryModule(config.application,
                                    config.pushController,
                                    config.enableUserAuthentication))
                            .build();
                    this.config = config;
                    this.kaasLibraryComponent = component;
                    component.inject(this);
                    // A logging tree is added only when Config.setLogger was called. Without one,
                    // Plop calls made by this class have no tree added here.
                    if (config.tree != null) {
                        Plop.addTree(config.tree);
                    }
                }
            }
        }
    }

    private KAASLibraryComponent getKaasLibraryComponent() {
        return this.kaasLibraryComponent;
    }

    /**
     * Updates the push token of the client device.
     *
     * @param token the push token
     * @return return a {@link Boolean} if token was updated with success or not
     */
    public final Callable<Boolean, Single<Boolean>> onTokenRefresh(String token) {
        initializeSafetyCheck(config);
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else if (token == null) {
            throw new IllegalArgumentException("pushToken cannot be null");
        } else {
            return updateClientDevice.toRxCallable(UpdateClientDeviceUseCase.Params.of(token));
        }
    }

    /**
     * Notify SDK of a received push message; the virtual keys get synchronized.
     *
     * @param pushMessage Push message data received from the PushController
     */
    public final void onNotificationReceive(PushMessage pushMessage) {
        initializeSafetyCheck(config);
        boolean isMissing;
        if (kaasLibraryComponent == null) {
            throw new NotInitializedException();
        } else isMissing = (pushMessage) == null;
        if (isMissing) { throw new IllegalArgumentException("pushMessage cannot be null"); }

        // Fire-and-forget re-fetch of the virtual keys. The pushMessage content is not used beyond
        // the null check. Success and failure are only logged, and the caller gets no result.
        getVirtualKeys.toFlowableCallable(null).reactivex()
                .subscribe(virtualKeys -> Plop.d("Synchronized keys done."),
                        ex -> Plop.e("Synchronized keys failed.", ex));
    }

    private void initExternalLibraries(Application application) {
        try {
            JodaTimeAndroid.init(application);
        } catch (Exception e) {
            Plop.e(e);
        }
    }

    private void initializeRepository() {
        // The dashless UUID is a 32-character hex string. It is the fallback for both the API key
        // and the secret key when nothing is stored, so both get the same random value for this
        // init.
        String randomStr = UUID.randomUUID().toString().replace("-", "");
        String apiKey = sensitivePreferences.getConfig(
                AppConfigStore.ConfigKey.API_KEY, randomStr);
        String secretKey = sensitivePreferences.getConfig(
                AppConfigStore.ConfigKey.SECRET_KEY, randomStr);

        // A stored null or empty base URL falls back to KAAS_URL. A stored non-empty URL is used
        // after trimming whitespace.
        String url = kaasPreferences.getString(
                SessionPrefsStore.SessionKey.BASE_URL, KAAS_URL);
        if (url == null || url.length() == 0) {
            url = KAAS_URL;
        }

        // An IllegalArgumentException from baseUrl is only logged. Authentication and SDK version
        // are still set below.
        try {
            kaasLibraryComponent.getRestApi().baseUrl(url.trim());
        } catch (IllegalArgumentException e) {
            Plop.e(e);
        }
        kaasLibraryComponent.getRestApi().setAuthentication(apiKey, secretKey);
        kaasLibraryComponent.getRestApi().setSdkVersion("1.2.4");
    }

    /**
     * Requires a prior init: kaasLibraryComponent is dereferenced here without a null check.
     * Unlike initializeRepository, the URL is passed untrimmed and nothing catches an exception.
     */
    public final void changeUrl(String url) {
        kaasLibraryComponent.getRestApi().baseUrl(url);
    }

    /**
     * Runs the root, emulator and debug checks on the calling thread. It needs config, and
     * closeSession must already be injected, so it only works once init has run
     * initializeInjector.
     */
    private void safetyCheckSync() {

        if (config == null) {
            throw new NotInitializedException();
        }

        final Context appContext = config.application;

        //Check root
        boolean isRooted = (!config.acceptRootedDevice) && RootDetector.detectRoot(appContext) != 0;

        //Check for run in simulator
        boolean isSimulator = (!config.acceptRunOnSimulator) && EmulatorDetector.detectEmulator(appContext) != 0;

        //Check for debug mode
        boolean isDebugMode = (!config.acceptDebubgMode)
                && (DebugDetector.detectDebuggable(appContext) != 0 | DebugDetector.detectDebugger() != 0);

        // On any detection the session is closed first, while the component is still usable, and
        // only then is the process ended. A null closeSession means injection has not happened
        // yet, so this reports NotInitializedException instead.
        if (isRooted || isSimulator || isDebugMode) {
            if (closeSession != null) {
                try {
                    // This calls the closeSession() method, not the field. The method throws
                    // NotInitializedException if the component is null. Any failure here is only
                    // printed, so the exit below still happens.
                    closeSession().sync();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Exit is posted to the main looper, so it runs after the session close above. It
                // does not run on the executor thread that did the check. System.exit sits in
                // finally, so it runs whether findTheWayToSayByeBye throws or returns. The
                // exception never reaches a caller, because exit does not return.
                new Handler(appContext.getMainLooper()).post(() -> {
                    try {
                        findTheWayToSayByeBye();
                    } finally {
                        System.exit(-1);
                    }
                });
            } else {
                throw new NotInitializedException();
            }
        }
    }

    /**
     * Ends the process with a randomly chosen exception. nextInt(22) gives 0 to 21. Values 0 to 2
     * throw the first exception, so it has a 3/22 chance. Each value from 3 to 14 throws the
     * exception of its own branch. Values 15 to 21 (7/22) throw nothing and return normally.
     * Either way the caller's finally block still calls System.exit.
     */
    private void findTheWayToSayByeBye() {
        final int rnd = (new Random()).nextInt(22);
        if (rnd <= 2) {
            throw new StringIndexOutOfBoundsException("only 7 letters");
        }
        if (rnd <= 3) {
            throw new ArithmeticException("cannot divide by zero in euclidien space");
        }
        if (rnd <= 4) {
            throw new RuntimeExecutionException(new BrokenBarrierException("it hurts"));
        }
        if (rnd <= 5) {
            throw new RuntimeException("view must have a tag");
        }
        if (rnd <= 6) {
            throw new EmptyResultSetException("Query returned empty result set: empty set");
        }
        if (rnd <= 7) {
            throw new RuntimeExecutionException(new Exception("error"));
        }
        if (rnd <= 8) {
            throw new RuntimeExecutionException(new BleException("Ble Bug 00000456699"));
        }
        if (rnd <= 9) {
            throw new RuntimeExecutionException(new NotActiveException("Ble Bug 00000456699"));
        }
        if (rnd <= 10) {
            throw new RuntimeExecutionException(new ApiUnauthorizedException("Ble Bug 00000456699"));
        }
        if (rnd <= 11) {
            throw new RuntimeExecutionException(new BleAuthenticationException("Ble Bug 00000499699"));
        }
        if (rnd <= 12) {
            throw new RuntimeExecutionException(new BleException("Ble Bug 00000456699"));
        }
        if (rnd <= 13) {
            throw new RuntimeExecutionException(new CorruptedKeystoreException("Keystore Bug 110274"));
        }
        if (rnd <= 14) {
            throw new RuntimeExecutionException(
                    new com.solraria.kaas.core.security.exception.SecurityException("Oo' security breach detected."));
        }
    }

    private void safetyCheckAsync() {
        ExecutorService cancelableThreadsExecutor = this.getCancelableThreadsExecutor();
        // submit() wraps the task in a Future that is never read. A NotInitializedException from
        // safetyCheckSync, for example when config is null after clear(), is therefore held in
        // that Future and not thrown to anyone.
        cancelableThreadsExecutor.submit(new SafetyCheckTask());
    }

    /**
     * Captures the outer enum instance so the check runs on the singleton from a pool thread.
     */
    final class SafetyCheckTask implements Runnable {
        private KAAS kaas;

        public SafetyCheckTask() {
            this.kaas = KAAS.this;
        }

        @Override
        public final void run() {
            kaas.safetyCheckSync();
        }
    }

    /**
     * Lazily creates a pool of 12 threads on first use. clear() nulls the field, so a new pool is
     * created on the next call.
     */
    public final ExecutorService getCancelableThreadsExecutor() {
        if (this.cancelableThreadsExecutor == null) {
            this.cancelableThreadsExecutor = Executors
                    .newFixedThreadPool(12,
                            new CancelableThreadFactory());
        }
        return this.cancelableThreadsExecutor;
    }

    private void killCancelableThreadExecutor() {
        if (this.cancelableThreadsExecutor != null) {
            this.cancelableThreadsExecutor.shutdownNow();
            try {
                while (!this.cancelableThreadsExecutor.isTerminated()) {
                    if (!this.cancelableThreadsExecutor
                            .awaitTermination(5L, TimeUnit.SECONDS)) {
                        this.cancelableThreadsExecutor.shutdownNow();
                        Log.e("MyApp", "Probably a memory leak here");
                    }
                }
            } catch (InterruptedException e) {
                this.cancelableThreadsExecutor.shutdownNow();
                this.cancelableThreadsExecutor = null;
                Log.e("MyApp", "Probably a memory leak here too");
            }
        }
        this.cancelableThreadsExecutor = null;
    }

    final class CancelableThreadFactory implements ThreadFactory {
        private CancelableThreadFactory() {}

        @Override
        public final Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            StringBuilder name = (new StringBuilder())
                    .append("CancelableThread")
                    .append((int) (1000.0F * Math.random()));
            thread.setName(name.toString());
            return thread;
        }
    }

    /**
     * Builder-style settings that init reads. The defaults enforce all three safety checks, use
     * NoPushController, and leave user authentication off.
     */
    public static class Config {

        private final Application application;
        /**
         * NoPushController is the default, so the push controller given to the module is never
         * null.
         */
        private PushController pushController = new NoPushController();
        private boolean acceptRootedDevice = false;
        private boolean acceptRunOnSimulator = false;
        private boolean acceptDebubgMode = false;
        private boolean enableUserAuthentication = false;
        private UserAuthenticationController userAuthenticationController;
        private Plop.Tree tree;

        /**
         * Constructs a default configuration for {@link KAAS}.
         *
         * @param application android application context.
         */
        public Config(Application application) {
            if (application == null) {
                throw new IllegalArgumentException("Application cannot be null");
            }
            this.application = application;
        }

        /**
         * The safety check terminates the app on a rooted device,
         * unless configured this way.
         *
         * @return Config
         */
        public Config allowRooted() {
            acceptRootedDevice = true;
            return this;
        }

        /**
         * The safety check terminates the app on an emulator,
         * unless configured this way.
         *
         * @return Config
         */
        public Config allowRunOnSimulator() {
            acceptRunOnSimulator = true;
            return this;
        }

        /**
         * The safety check terminates the app in debug mode,
         * unless configured this way.
         *
         * @return Config
         */
        public Config allowDebugMode() {
            acceptDebubgMode = true;
            return this;
        }

        /**
         * Provide a custom implementation for user authentication.
         *
         * @return Config
         */
        public Config userAuthenticationController(
                UserAuthenticationController userAuthenticationController) {
            // Setting a controller is the only way to turn user authentication on. A null
            // controller is rejected before anything changes.
            if (userAuthenticationController == null) {
                throw new IllegalArgumentException("UserAuthenticationController");
            }
            this.userAuthenticationController = userAuthenticationController;
            enableUserAuthentication = true;
            return this;
        }

        /**
         * Enables Logs.
         *
         * @param tree Specific log implementation.
         */
        public Config setLogger(Plop.Tree tree) {
            // The warning is logged before the null check, so a call with null still logs it
            // before throwing.
            Log.w(KAAS.class.getName(),
                    "Important!! KaaS SDK logs are enable, this should be disabled before releasing to production.");
            if (tree == null) {
                throw new IllegalArgumentException("tree cannot be null");
            }
            this.tree = tree;
            return this;
        }

        /**
         * Enables listening for push messages.
         *
         * @param pushController the push controller to use
         */
        public Config enablePushNotification(PushController pushController) {
            if (pushController == null) {
                throw new IllegalArgumentException("Push cannot be null");
            }
            this.pushController = pushController;
            return this;
        }
    }
}
