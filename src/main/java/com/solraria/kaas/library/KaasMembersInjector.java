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

/**
 * Fills the package-visible fields of KAAS, taking one object from each provider. Field names do
 * not always match the injected type, so check the setter before renaming a field.
 */
public final class KaasMembersInjector implements MembersInjector<KAAS> {
	private Provider<SessionPrefsStore> kaasPreferencesProvider;
	private Provider<AppConfigStore> sensitivePreferencesProvider;
	private Provider<OpenSessionUseCase> kaasCoreProvider;
	private Provider<GetSessionRequestTokenUseCase> clearHandlerProvider;
	private Provider<CloseSessionUseCase> kaasAsyncProvider;
	private Provider<ConnectVehicleUseCase> connectVehicleProvider;
	private Provider<ScanVehicleUseCase> scanVehicleProvider;
	private Provider<ConnectionStateChangedUseCase> connectionStateChangedProvider;
	private Provider<ConnectionStateUseCase> connectionStateProvider;
	private Provider<GetVirtualKeysUseCase> virtualKeysProvider;
	private Provider<GetSelectedVirtualKeyUseCase> selectedVirtualKeyProvider;
	private Provider<SelectVirtualKeyUseCase> virtualKeySelectorProvider;
	private Provider<SendCommandUseCase> sendCommandProvider;
	private Provider<CreateVirtualKeyUseCase> createVirtualKeyProvider;
	private Provider<RevokeVirtualKeyUseCase> revokeVirtualKeyHandlerProvider;
	private Provider<UpdateVirtualKeyUseCase> updateVirtualKeyProvider;
	private Provider<ReadRawVehicleDataUseCase> readRawVehicleDataProvider;
	private Provider<GetVehicleDataUseCase> vehicleDataSourceProvider;
	private Provider<DiscoverVehicleDataUseCase> discoverVehicleDataProvider;
	private Provider<VehicleDataChangedUseCase> vehicleDataChangedProvider;
	private Provider<GetSessionRequestTokenUseCase> sessionTokenCreatorProvider;
	private Provider<BluetoothStateChangedUseCase> bluetoothStateChangedProvider;
	private Provider<DisconnectDeviceUseCase> disconnectVehicleProvider;
	private Provider<UpdateClientDeviceUseCase> updateClientDeviceProvider;

	public KaasMembersInjector(Provider<SessionPrefsStore> kaasPreferencesProvider,
			Provider<AppConfigStore> sensitivePreferencesProvider,
			Provider<OpenSessionUseCase> kaasCoreProvider,
			Provider<GetSessionRequestTokenUseCase> clearHandlerProvider,
			Provider<CloseSessionUseCase> kaasAsyncProvider,
			Provider<ConnectVehicleUseCase> connectVehicleProvider,
			Provider<ScanVehicleUseCase> scanVehicleProvider,
			Provider<ConnectionStateChangedUseCase> connectionStateChangedProvider,
			Provider<ConnectionStateUseCase> connectionStateProvider,
			Provider<GetVirtualKeysUseCase> virtualKeysProvider,
			Provider<GetSelectedVirtualKeyUseCase> selectedVirtualKeyProvider,
			Provider<SelectVirtualKeyUseCase> virtualKeySelectorProvider,
			Provider<SendCommandUseCase> sendCommandProvider,
			Provider<CreateVirtualKeyUseCase> createVirtualKeyProvider,
			Provider<RevokeVirtualKeyUseCase> revokeVirtualKeyHandlerProvider,
			Provider<UpdateVirtualKeyUseCase> updateVirtualKeyProvider,
			Provider<ReadRawVehicleDataUseCase> readRawVehicleDataProvider,
			Provider<GetVehicleDataUseCase> vehicleDataSourceProvider,
			Provider<DiscoverVehicleDataUseCase> discoverVehicleDataProvider,
			Provider<VehicleDataChangedUseCase> vehicleDataChangedProvider,
			Provider<GetSessionRequestTokenUseCase> sessionTokenCreatorProvider,
			Provider<BluetoothStateChangedUseCase> bluetoothStateChangedProvider,
			Provider<DisconnectDeviceUseCase> disconnectVehicleProvider,
			Provider<UpdateClientDeviceUseCase> updateClientDeviceProvider) {
		this.kaasPreferencesProvider = kaasPreferencesProvider;
		this.sensitivePreferencesProvider = sensitivePreferencesProvider;
		this.kaasCoreProvider = kaasCoreProvider;
		this.clearHandlerProvider = clearHandlerProvider;
		this.kaasAsyncProvider = kaasAsyncProvider;
		this.connectVehicleProvider = connectVehicleProvider;
		this.scanVehicleProvider = scanVehicleProvider;
		this.connectionStateChangedProvider = connectionStateChangedProvider;
		this.connectionStateProvider = connectionStateProvider;
		this.virtualKeysProvider = virtualKeysProvider;
		this.selectedVirtualKeyProvider = selectedVirtualKeyProvider;
		this.virtualKeySelectorProvider = virtualKeySelectorProvider;
		this.sendCommandProvider = sendCommandProvider;
		this.createVirtualKeyProvider = createVirtualKeyProvider;
		this.revokeVirtualKeyHandlerProvider = revokeVirtualKeyHandlerProvider;
		this.updateVirtualKeyProvider = updateVirtualKeyProvider;
		this.readRawVehicleDataProvider = readRawVehicleDataProvider;
		this.vehicleDataSourceProvider = vehicleDataSourceProvider;
		this.discoverVehicleDataProvider = discoverVehicleDataProvider;
		this.vehicleDataChangedProvider = vehicleDataChangedProvider;
		this.sessionTokenCreatorProvider = sessionTokenCreatorProvider;
		this.bluetoothStateChangedProvider = bluetoothStateChangedProvider;
		this.disconnectVehicleProvider = disconnectVehicleProvider;
		this.updateClientDeviceProvider = updateClientDeviceProvider;
	}

	@Override
	public void injectMembers(KAAS instance) {
		// Every provider is queried exactly once per injection, in this order. If a provider
		// creates a new object on each get(), every injected KAAS gets its own instance.
		injectKaasPreferences(instance, kaasPreferencesProvider.get());
		injectSensitivePreferences(instance, sensitivePreferencesProvider.get());
		injectKaasCore(instance, kaasCoreProvider.get());
		injectClearHandler(instance, clearHandlerProvider.get());
		injectKaasAsync(instance, kaasAsyncProvider.get());
		injectConnectVehicle(instance, connectVehicleProvider.get());
		injectScanVehicle(instance, scanVehicleProvider.get());
		injectConnectionStateChanged(instance, connectionStateChangedProvider.get());
		injectConnectionState(instance, connectionStateProvider.get());
		injectVirtualKeys(instance, virtualKeysProvider.get());
		injectSelectedVirtualKey(instance, selectedVirtualKeyProvider.get());
		injectVirtualKeySelector(instance, virtualKeySelectorProvider.get());
		injectSendCommand(instance, sendCommandProvider.get());
		injectCreateVirtualKey(instance, createVirtualKeyProvider.get());
		injectRevokeVirtualKeyHandler(instance, revokeVirtualKeyHandlerProvider.get());
		injectUpdateVirtualKey(instance, updateVirtualKeyProvider.get());
		injectReadRawVehicleData(instance, readRawVehicleDataProvider.get());
		injectVehicleDataSource(instance, vehicleDataSourceProvider.get());
		injectDiscoverVehicleData(instance, discoverVehicleDataProvider.get());
		injectVehicleDataChanged(instance, vehicleDataChangedProvider.get());
		injectSessionTokenCreator(instance, sessionTokenCreatorProvider.get());
		injectBluetoothStateChanged(instance, bluetoothStateChangedProvider.get());
		injectDisconnectVehicle(instance, disconnectVehicleProvider.get());
		injectUpdateClientDevice(instance, updateClientDeviceProvider.get());
	}

	/**
	 * These static setters assign the field directly with no check. They overwrite any earlier
	 * value and accept null. They can be called without a provider.
	 */
	public static void injectKaasPreferences(KAAS member, SessionPrefsStore kaasPreferences) {
		member.kaasPreferences = kaasPreferences;
	}

	public static void injectSensitivePreferences(KAAS member, AppConfigStore sensitivePreferences) {
		member.sensitivePreferences = sensitivePreferences;
	}

	public static void injectKaasCore(KAAS member, OpenSessionUseCase kaasCore) {
		member.openSessionUseCase = kaasCore;
	}

	public static void injectClearHandler(KAAS member, GetSessionRequestTokenUseCase clearHandler) {
		member.getSessionRequestTokenUseCase = clearHandler;
	}

	/**
	 * The KaasAsync instance is stored in the field closeSession.
	 */
	public static void injectKaasAsync(KAAS member, CloseSessionUseCase kaasAsync) {
		member.closeSession = kaasAsync;
	}

	public static void injectConnectVehicle(KAAS member, ConnectVehicleUseCase connectVehicle) {
		member.connectVehicle = connectVehicle;
	}

	public static void injectScanVehicle(KAAS member, ScanVehicleUseCase scanVehicle) {
		member.scanVehicle = scanVehicle;
	}

	public static void injectConnectionStateChanged(KAAS member, ConnectionStateChangedUseCase connectionStateChanged) {
		member.connectionStateChanged = connectionStateChanged;
	}

	public static void injectConnectionState(KAAS member, ConnectionStateUseCase connectionState) {
		member.connectionState = connectionState;
	}

	/**
	 * The VirtualKeys instance is stored in getVirtualKeys, a field, not a method.
	 */
	public static void injectVirtualKeys(KAAS member, GetVirtualKeysUseCase virtualKeys) {
		member.getVirtualKeys = virtualKeys;
	}

	/**
	 * The SelectedVirtualKey instance is stored in the field getSelectedVirtualKey.
	 */
	public static void injectSelectedVirtualKey(KAAS member, GetSelectedVirtualKeyUseCase selectedVirtualKey) {
		member.getSelectedVirtualKey = selectedVirtualKey;
	}

	public static void injectVirtualKeySelector(KAAS member, SelectVirtualKeyUseCase virtualKeySelector) {
		member.selectVirtualKeyUseCase = virtualKeySelector;
	}

	public static void injectSendCommand(KAAS member, SendCommandUseCase sendCommand) {
		member.sendCommand = sendCommand;
	}

	public static void injectCreateVirtualKey(KAAS member, CreateVirtualKeyUseCase createVirtualKey) {
		member.createVirtualKey = createVirtualKey;
	}

	/**
	 * The parameter is named revokeVirtualKey; the field written is revokeVirtualKeyUseCase.
	 */
	public static void injectRevokeVirtualKeyHandler(KAAS member, RevokeVirtualKeyUseCase revokeVirtualKey) {
		member.revokeVirtualKeyUseCase = revokeVirtualKey;
	}

	public static void injectUpdateVirtualKey(KAAS member, UpdateVirtualKeyUseCase updateVirtualKey) {
		member.updateVirtualKey = updateVirtualKey;
	}

	public static void injectReadRawVehicleData(KAAS member, ReadRawVehicleDataUseCase readRawVehicleData) {
		member.readRawVehicleData = readRawVehicleData;
	}

	/**
	 * The VehicleDataSource instance is stored in the field getVehicleData.
	 */
	public static void injectVehicleDataSource(KAAS member, GetVehicleDataUseCase vehicleDataSource) {
		member.getVehicleData = vehicleDataSource;
	}

	public static void injectDiscoverVehicleData(KAAS member, DiscoverVehicleDataUseCase discoverVehicleData) {
		member.discoverVehicleData = discoverVehicleData;
	}

	public static void injectVehicleDataChanged(KAAS member, VehicleDataChangedUseCase vehicleDataChanged) {
		member.vehicleDataChanged = vehicleDataChanged;
	}

	/**
	 * The SessionTokenCreator instance is stored in the field createSessionRequestToken.
	 */
	public static void injectSessionTokenCreator(KAAS member, GetSessionRequestTokenUseCase sessionTokenCreator) {
		member.createSessionRequestToken = sessionTokenCreator;
	}

	public static void injectBluetoothStateChanged(KAAS member, BluetoothStateChangedUseCase bluetoothStateChanged) {
		member.bluetoothStateChanged = bluetoothStateChanged;
	}

	public static void injectDisconnectVehicle(KAAS member, DisconnectDeviceUseCase disconnectVehicle) {
		member.disconnectVehicle = disconnectVehicle;
	}

	public static void injectUpdateClientDevice(KAAS member, UpdateClientDeviceUseCase updateClientDevice) {
		member.updateClientDevice = updateClientDevice;
	}
}
