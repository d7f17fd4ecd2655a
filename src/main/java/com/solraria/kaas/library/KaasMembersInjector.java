package com.solraria.kaas.library;

import com.solraria.kaas.library.domain.BluetoothStateChanged;
import com.solraria.kaas.library.domain.ClearHandler;
import com.solraria.kaas.library.domain.ConnectVehicle;
import com.solraria.kaas.library.domain.ConnectionState;
import com.solraria.kaas.library.domain.ConnectionStateChanged;
import com.solraria.kaas.library.domain.CreateVirtualKey;
import com.solraria.kaas.library.domain.DisconnectVehicle;
import com.solraria.kaas.library.domain.DiscoverVehicleData;
import com.solraria.kaas.library.domain.KaasAsync;
import com.solraria.kaas.library.domain.KaasCore;
import com.solraria.kaas.library.domain.ReadRawVehicleData;
import com.solraria.kaas.library.domain.RevokeVirtualKeyHandler;
import com.solraria.kaas.library.domain.ScanVehicle;
import com.solraria.kaas.library.domain.SelectedVirtualKey;
import com.solraria.kaas.library.domain.SendCommand;
import com.solraria.kaas.library.domain.SessionTokenCreator;
import com.solraria.kaas.library.domain.UpdateClientDevice;
import com.solraria.kaas.library.domain.UpdateVirtualKey;
import com.solraria.kaas.library.domain.VehicleDataChanged;
import com.solraria.kaas.library.domain.VehicleDataSource;
import com.solraria.kaas.library.domain.VirtualKeySelector;
import com.solraria.kaas.library.domain.VirtualKeys;
import com.solraria.kaas.library.preferences.KaasPreferences;
import com.solraria.kaas.library.preferences.SensitivePreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the package-visible fields of KAAS, taking one object from each provider. Field names do
 * not always match the injected type, so check the setter before renaming a field.
 */
public final class KaasMembersInjector implements MembersInjector<KAAS> {
	private Provider<KaasPreferences> kaasPreferencesProvider;
	private Provider<SensitivePreferences> sensitivePreferencesProvider;
	private Provider<KaasCore> kaasCoreProvider;
	private Provider<ClearHandler> clearHandlerProvider;
	private Provider<KaasAsync> kaasAsyncProvider;
	private Provider<ConnectVehicle> connectVehicleProvider;
	private Provider<ScanVehicle> scanVehicleProvider;
	private Provider<ConnectionStateChanged> connectionStateChangedProvider;
	private Provider<ConnectionState> connectionStateProvider;
	private Provider<VirtualKeys> virtualKeysProvider;
	private Provider<SelectedVirtualKey> selectedVirtualKeyProvider;
	private Provider<VirtualKeySelector> virtualKeySelectorProvider;
	private Provider<SendCommand> sendCommandProvider;
	private Provider<CreateVirtualKey> createVirtualKeyProvider;
	private Provider<RevokeVirtualKeyHandler> revokeVirtualKeyHandlerProvider;
	private Provider<UpdateVirtualKey> updateVirtualKeyProvider;
	private Provider<ReadRawVehicleData> readRawVehicleDataProvider;
	private Provider<VehicleDataSource> vehicleDataSourceProvider;
	private Provider<DiscoverVehicleData> discoverVehicleDataProvider;
	private Provider<VehicleDataChanged> vehicleDataChangedProvider;
	private Provider<SessionTokenCreator> sessionTokenCreatorProvider;
	private Provider<BluetoothStateChanged> bluetoothStateChangedProvider;
	private Provider<DisconnectVehicle> disconnectVehicleProvider;
	private Provider<UpdateClientDevice> updateClientDeviceProvider;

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
	public static void injectKaasPreferences(KAAS member, KaasPreferences kaasPreferences) {
		member.kaasPreferences = kaasPreferences;
	}

	public static void injectSensitivePreferences(KAAS member, SensitivePreferences sensitivePreferences) {
		member.sensitivePreferences = sensitivePreferences;
	}

	public static void injectKaasCore(KAAS member, KaasCore kaasCore) {
		member.kaasCore = kaasCore;
	}

	public static void injectClearHandler(KAAS member, ClearHandler clearHandler) {
		member.clearHandler = clearHandler;
	}

	/**
	 * The KaasAsync instance is stored in the field closeSession.
	 */
	public static void injectKaasAsync(KAAS member, KaasAsync kaasAsync) {
		member.closeSession = kaasAsync;
	}

	public static void injectConnectVehicle(KAAS member, ConnectVehicle connectVehicle) {
		member.connectVehicle = connectVehicle;
	}

	public static void injectScanVehicle(KAAS member, ScanVehicle scanVehicle) {
		member.scanVehicle = scanVehicle;
	}

	public static void injectConnectionStateChanged(KAAS member, ConnectionStateChanged connectionStateChanged) {
		member.connectionStateChanged = connectionStateChanged;
	}

	public static void injectConnectionState(KAAS member, ConnectionState connectionState) {
		member.connectionState = connectionState;
	}

	/**
	 * The VirtualKeys instance is stored in getVirtualKeys, a field, not a method.
	 */
	public static void injectVirtualKeys(KAAS member, VirtualKeys virtualKeys) {
		member.getVirtualKeys = virtualKeys;
	}

	/**
	 * The SelectedVirtualKey instance is stored in the field getSelectedVirtualKey.
	 */
	public static void injectSelectedVirtualKey(KAAS member, SelectedVirtualKey selectedVirtualKey) {
		member.getSelectedVirtualKey = selectedVirtualKey;
	}

	public static void injectVirtualKeySelector(KAAS member, VirtualKeySelector virtualKeySelector) {
		member.virtualKeySelector = virtualKeySelector;
	}

	public static void injectSendCommand(KAAS member, SendCommand sendCommand) {
		member.sendCommand = sendCommand;
	}

	public static void injectCreateVirtualKey(KAAS member, CreateVirtualKey createVirtualKey) {
		member.createVirtualKey = createVirtualKey;
	}

	/**
	 * The parameter is named revokeVirtualKey, but the field written is revokeVirtualKeyHandler.
	 */
	public static void injectRevokeVirtualKeyHandler(KAAS member, RevokeVirtualKeyHandler revokeVirtualKey) {
		member.revokeVirtualKeyHandler = revokeVirtualKey;
	}

	public static void injectUpdateVirtualKey(KAAS member, UpdateVirtualKey updateVirtualKey) {
		member.updateVirtualKey = updateVirtualKey;
	}

	public static void injectReadRawVehicleData(KAAS member, ReadRawVehicleData readRawVehicleData) {
		member.readRawVehicleData = readRawVehicleData;
	}

	/**
	 * The VehicleDataSource instance is stored in the field getVehicleData.
	 */
	public static void injectVehicleDataSource(KAAS member, VehicleDataSource vehicleDataSource) {
		member.getVehicleData = vehicleDataSource;
	}

	public static void injectDiscoverVehicleData(KAAS member, DiscoverVehicleData discoverVehicleData) {
		member.discoverVehicleData = discoverVehicleData;
	}

	public static void injectVehicleDataChanged(KAAS member, VehicleDataChanged vehicleDataChanged) {
		member.vehicleDataChanged = vehicleDataChanged;
	}

	/**
	 * The SessionTokenCreator instance is stored in the field createSessionRequestToken.
	 */
	public static void injectSessionTokenCreator(KAAS member, SessionTokenCreator sessionTokenCreator) {
		member.createSessionRequestToken = sessionTokenCreator;
	}

	public static void injectBluetoothStateChanged(KAAS member, BluetoothStateChanged bluetoothStateChanged) {
		member.bluetoothStateChanged = bluetoothStateChanged;
	}

	public static void injectDisconnectVehicle(KAAS member, DisconnectVehicle disconnectVehicle) {
		member.disconnectVehicle = disconnectVehicle;
	}

	public static void injectUpdateClientDevice(KAAS member, UpdateClientDevice updateClientDevice) {
		member.updateClientDevice = updateClientDevice;
	}
}
