/*
 * Fills the dependency fields of a KAAS instance from javax.inject providers. The constructor
 * stores one provider per field. injectMembers asks each provider for a value in a fixed order and
 * hands it to a static setter, which writes the matching KAAS field directly. The setters need no
 * provider and can be called on their own to set one field. Because the fields are assigned
 * directly, they must be non-private, non-final members of KAAS in this package.
 */
package com.solraria.kaas.library;

import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectDeviceUseCase;
import com.solraria.kaas.library.usecase.DiscoverVehicleDataUseCase;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase;
import com.solraria.kaas.library.usecase.RevokeVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SendCommandUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase;
import com.solraria.kaas.library.usecase.UpdateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.preferences.AppConfigStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KaasMembersInjector implements MembersInjector<KAAS> {
	/**
	 * Supplies the SessionPrefsStore that ends up in the kaasPreferences field; provider names
	 * follow the KAAS field names, not the provided types.
	 */
	private Provider<SessionPrefsStore> kaasPreferencesProvider;
	/**
	 * Supplies an AppConfigStore for the sensitivePreferences field.
	 */
	private Provider<AppConfigStore> sensitivePreferencesProvider;
	private Provider<OpenSessionUseCase> openSessionUseCaseProvider;
	/**
	 * One of two providers of GetSessionRequestTokenUseCase; this one fills
	 * getSessionRequestTokenUseCase, and createSessionRequestTokenProvider fills
	 * createSessionRequestToken.
	 */
	private Provider<GetSessionRequestTokenUseCase> getSessionRequestTokenUseCaseProvider;
	private Provider<CloseSessionUseCase> closeSessionProvider;
	private Provider<ConnectVehicleUseCase> connectVehicleProvider;
	private Provider<ScanVehicleUseCase> scanVehicleProvider;
	/**
	 * Supplies the ConnectionStateChangedUseCase; connectionStateProvider supplies the separate
	 * ConnectionStateUseCase, and the two go into different fields.
	 */
	private Provider<ConnectionStateChangedUseCase> connectionStateChangedProvider;
	private Provider<ConnectionStateUseCase> connectionStateProvider;
	private Provider<GetVirtualKeysUseCase> getVirtualKeysProvider;
	private Provider<GetSelectedVirtualKeyUseCase> getSelectedVirtualKeyProvider;
	private Provider<SelectVirtualKeyUseCase> selectVirtualKeyUseCaseProvider;
	private Provider<SendCommandUseCase> sendCommandProvider;
	private Provider<CreateVirtualKeyUseCase> createVirtualKeyProvider;
	private Provider<RevokeVirtualKeyUseCase> revokeVirtualKeyUseCaseProvider;
	private Provider<UpdateVirtualKeyUseCase> updateVirtualKeyProvider;
	/**
	 * The four vehicle-data providers each supply a distinct use case type, so mixing them up in
	 * the constructor call fails to compile, unlike the token pair.
	 */
	private Provider<ReadRawVehicleDataUseCase> readRawVehicleDataProvider;
	private Provider<GetVehicleDataUseCase> getVehicleDataProvider;
	private Provider<DiscoverVehicleDataUseCase> discoverVehicleDataProvider;
	private Provider<VehicleDataChangedUseCase> vehicleDataChangedProvider;
	/**
	 * Queried separately from getSessionRequestTokenUseCaseProvider, so whether both KAAS fields
	 * hold the same use case object depends on how the two providers are scoped.
	 */
	private Provider<GetSessionRequestTokenUseCase> createSessionRequestTokenProvider;
	private Provider<BluetoothStateChangedUseCase> bluetoothStateChangedProvider;
	/**
	 * Provides a DisconnectDeviceUseCase, although the field it fills is named disconnectVehicle.
	 */
	private Provider<DisconnectDeviceUseCase> disconnectVehicleProvider;
	private Provider<UpdateClientDeviceUseCase> updateClientDeviceProvider;

	/**
	 * Parameter order must match the field list. Positions 4 and 21 share the type
	 * GetSessionRequestTokenUseCase, so swapping those two arguments still compiles but fills each
	 * token field from the other's provider.
	 */
	public KaasMembersInjector(Provider<SessionPrefsStore> kaasPreferencesProvider,
			Provider<AppConfigStore> sensitivePreferencesProvider,
			Provider<OpenSessionUseCase> openSessionUseCaseProvider,
			Provider<GetSessionRequestTokenUseCase> getSessionRequestTokenUseCaseProvider,
			Provider<CloseSessionUseCase> closeSessionProvider,
			Provider<ConnectVehicleUseCase> connectVehicleProvider,
			Provider<ScanVehicleUseCase> scanVehicleProvider,
			Provider<ConnectionStateChangedUseCase> connectionStateChangedProvider,
			Provider<ConnectionStateUseCase> connectionStateProvider,
			Provider<GetVirtualKeysUseCase> getVirtualKeysProvider,
			Provider<GetSelectedVirtualKeyUseCase> getSelectedVirtualKeyProvider,
			Provider<SelectVirtualKeyUseCase> selectVirtualKeyUseCaseProvider,
			Provider<SendCommandUseCase> sendCommandProvider,
			Provider<CreateVirtualKeyUseCase> createVirtualKeyProvider,
			Provider<RevokeVirtualKeyUseCase> revokeVirtualKeyUseCaseProvider,
			Provider<UpdateVirtualKeyUseCase> updateVirtualKeyProvider,
			Provider<ReadRawVehicleDataUseCase> readRawVehicleDataProvider,
			Provider<GetVehicleDataUseCase> getVehicleDataProvider,
			Provider<DiscoverVehicleDataUseCase> discoverVehicleDataProvider,
			Provider<VehicleDataChangedUseCase> vehicleDataChangedProvider,
			Provider<GetSessionRequestTokenUseCase> createSessionRequestTokenProvider,
			Provider<BluetoothStateChangedUseCase> bluetoothStateChangedProvider,
			Provider<DisconnectDeviceUseCase> disconnectVehicleProvider,
			Provider<UpdateClientDeviceUseCase> updateClientDeviceProvider) {
		// Providers are stored without null checks, so a null one only shows up as a
		// NullPointerException when injectMembers calls get() on it.
		this.kaasPreferencesProvider = kaasPreferencesProvider;
		this.sensitivePreferencesProvider = sensitivePreferencesProvider;
		this.openSessionUseCaseProvider = openSessionUseCaseProvider;
		this.getSessionRequestTokenUseCaseProvider = getSessionRequestTokenUseCaseProvider;
		this.closeSessionProvider = closeSessionProvider;
		this.connectVehicleProvider = connectVehicleProvider;
		this.scanVehicleProvider = scanVehicleProvider;
		this.connectionStateChangedProvider = connectionStateChangedProvider;
		this.connectionStateProvider = connectionStateProvider;
		this.getVirtualKeysProvider = getVirtualKeysProvider;
		this.getSelectedVirtualKeyProvider = getSelectedVirtualKeyProvider;
		this.selectVirtualKeyUseCaseProvider = selectVirtualKeyUseCaseProvider;
		this.sendCommandProvider = sendCommandProvider;
		this.createVirtualKeyProvider = createVirtualKeyProvider;
		this.revokeVirtualKeyUseCaseProvider = revokeVirtualKeyUseCaseProvider;
		this.updateVirtualKeyProvider = updateVirtualKeyProvider;
		this.readRawVehicleDataProvider = readRawVehicleDataProvider;
		this.getVehicleDataProvider = getVehicleDataProvider;
		this.discoverVehicleDataProvider = discoverVehicleDataProvider;
		this.vehicleDataChangedProvider = vehicleDataChangedProvider;
		this.createSessionRequestTokenProvider = createSessionRequestTokenProvider;
		this.bluetoothStateChangedProvider = bluetoothStateChangedProvider;
		this.disconnectVehicleProvider = disconnectVehicleProvider;
		this.updateClientDeviceProvider = updateClientDeviceProvider;
	}

	/**
	 * Every call queries all 24 providers again, so injecting twice may replace every field with
	 * new objects if the providers are unscoped.
	 */
	@Override
	public void injectMembers(KAAS instance) {
		// Providers are queried and fields written one at a time in this order; if a get() throws,
		// the fields set before it keep their new values and the later ones keep their old ones.
		injectKaasPreferences(instance, kaasPreferencesProvider.get());
		injectSensitivePreferences(instance, sensitivePreferencesProvider.get());
		injectOpenSessionUseCase(instance, openSessionUseCaseProvider.get());
		injectGetSessionRequestTokenUseCase(instance, getSessionRequestTokenUseCaseProvider.get());
		injectCloseSession(instance, closeSessionProvider.get());
		injectConnectVehicle(instance, connectVehicleProvider.get());
		injectScanVehicle(instance, scanVehicleProvider.get());
		injectConnectionStateChanged(instance, connectionStateChangedProvider.get());
		injectConnectionState(instance, connectionStateProvider.get());
		injectGetVirtualKeys(instance, getVirtualKeysProvider.get());
		injectGetSelectedVirtualKey(instance, getSelectedVirtualKeyProvider.get());
		injectSelectVirtualKeyUseCase(instance, selectVirtualKeyUseCaseProvider.get());
		injectSendCommand(instance, sendCommandProvider.get());
		injectCreateVirtualKey(instance, createVirtualKeyProvider.get());
		injectRevokeVirtualKeyUseCase(instance, revokeVirtualKeyUseCaseProvider.get());
		injectUpdateVirtualKey(instance, updateVirtualKeyProvider.get());
		injectReadRawVehicleData(instance, readRawVehicleDataProvider.get());
		injectGetVehicleData(instance, getVehicleDataProvider.get());
		injectDiscoverVehicleData(instance, discoverVehicleDataProvider.get());
		injectVehicleDataChanged(instance, vehicleDataChangedProvider.get());
		injectCreateSessionRequestToken(instance, createSessionRequestTokenProvider.get());
		injectBluetoothStateChanged(instance, bluetoothStateChangedProvider.get());
		injectDisconnectVehicle(instance, disconnectVehicleProvider.get());
		injectUpdateClientDevice(instance, updateClientDeviceProvider.get());
	}

	/**
	 * Writes the field directly and overwrites any earlier value; null is accepted and simply
	 * stored, as in every setter below.
	 */
	public static void injectKaasPreferences(KAAS member, SessionPrefsStore kaasPreferences) {
		member.kaasPreferences = kaasPreferences;
	}

	public static void injectSensitivePreferences(KAAS member, AppConfigStore sensitivePreferences) {
		member.sensitivePreferences = sensitivePreferences;
	}

	public static void injectOpenSessionUseCase(KAAS member, OpenSessionUseCase openSessionUseCase) {
		member.openSessionUseCase = openSessionUseCase;
	}

	/**
	 * Sets getSessionRequestTokenUseCase only; the other field of the same type is set by
	 * injectCreateSessionRequestToken.
	 */
	public static void injectGetSessionRequestTokenUseCase(KAAS member, GetSessionRequestTokenUseCase getSessionRequestTokenUseCase) {
		member.getSessionRequestTokenUseCase = getSessionRequestTokenUseCase;
	}

	/**
	 * The CloseSessionUseCase goes into a field named closeSession.
	 */
	public static void injectCloseSession(KAAS member, CloseSessionUseCase closeSession) {
		member.closeSession = closeSession;
	}

	public static void injectConnectVehicle(KAAS member, ConnectVehicleUseCase connectVehicle) {
		member.connectVehicle = connectVehicle;
	}

	public static void injectScanVehicle(KAAS member, ScanVehicleUseCase scanVehicle) {
		member.scanVehicle = scanVehicle;
	}

	/**
	 * Each setter body is a single assignment with no other effect, so calling them in any order
	 * gives the same end state.
	 */
	public static void injectConnectionStateChanged(KAAS member, ConnectionStateChangedUseCase connectionStateChanged) {
		member.connectionStateChanged = connectionStateChanged;
	}

	public static void injectConnectionState(KAAS member, ConnectionStateUseCase connectionState) {
		member.connectionState = connectionState;
	}

	/**
	 * The GetVirtualKeysUseCase is stored in getVirtualKeys, a field, not a method.
	 */
	public static void injectGetVirtualKeys(KAAS member, GetVirtualKeysUseCase getVirtualKeys) {
		member.getVirtualKeys = getVirtualKeys;
	}

	public static void injectGetSelectedVirtualKey(KAAS member, GetSelectedVirtualKeyUseCase getSelectedVirtualKey) {
		member.getSelectedVirtualKey = getSelectedVirtualKey;
	}

	public static void injectSelectVirtualKeyUseCase(KAAS member, SelectVirtualKeyUseCase selectVirtualKeyUseCase) {
		member.selectVirtualKeyUseCase = selectVirtualKeyUseCase;
	}

	/**
	 * Each setter is public and static, so code outside injectMembers can replace a single use
	 * case on an existing KAAS without building the injector.
	 */
	public static void injectSendCommand(KAAS member, SendCommandUseCase sendCommand) {
		member.sendCommand = sendCommand;
	}

	public static void injectCreateVirtualKey(KAAS member, CreateVirtualKeyUseCase createVirtualKey) {
		member.createVirtualKey = createVirtualKey;
	}

	/**
	 * Here both the type and the field name carry the UseCase suffix, unlike most fields, such as
	 * updateVirtualKey.
	 */
	public static void injectRevokeVirtualKeyUseCase(KAAS member, RevokeVirtualKeyUseCase revokeVirtualKeyUseCase) {
		member.revokeVirtualKeyUseCase = revokeVirtualKeyUseCase;
	}

	public static void injectUpdateVirtualKey(KAAS member, UpdateVirtualKeyUseCase updateVirtualKey) {
		member.updateVirtualKey = updateVirtualKey;
	}

	public static void injectReadRawVehicleData(KAAS member, ReadRawVehicleDataUseCase readRawVehicleData) {
		member.readRawVehicleData = readRawVehicleData;
	}

	public static void injectGetVehicleData(KAAS member, GetVehicleDataUseCase getVehicleData) {
		member.getVehicleData = getVehicleData;
	}

	public static void injectDiscoverVehicleData(KAAS member, DiscoverVehicleDataUseCase discoverVehicleData) {
		member.discoverVehicleData = discoverVehicleData;
	}

	public static void injectVehicleDataChanged(KAAS member, VehicleDataChangedUseCase vehicleDataChanged) {
		member.vehicleDataChanged = vehicleDataChanged;
	}

	/**
	 * Receives the value from createSessionRequestTokenProvider, the second
	 * GetSessionRequestTokenUseCase provider, and writes createSessionRequestToken, not
	 * getSessionRequestTokenUseCase.
	 */
	public static void injectCreateSessionRequestToken(KAAS member, GetSessionRequestTokenUseCase createSessionRequestToken) {
		member.createSessionRequestToken = createSessionRequestToken;
	}

	/**
	 * Called in injectMembers after the vehicle-data setters; the order matters only if a
	 * provider's get() throws, since no setter reads another field.
	 */
	public static void injectBluetoothStateChanged(KAAS member, BluetoothStateChangedUseCase bluetoothStateChanged) {
		member.bluetoothStateChanged = bluetoothStateChanged;
	}

	public static void injectDisconnectVehicle(KAAS member, DisconnectDeviceUseCase disconnectVehicle) {
		member.disconnectVehicle = disconnectVehicle;
	}

	/**
	 * Last in injectMembers, so it runs only if all 23 earlier get() calls returned without
	 * throwing.
	 */
	public static void injectUpdateClientDevice(KAAS member, UpdateClientDeviceUseCase updateClientDevice) {
		member.updateClientDevice = updateClientDevice;
	}
}
