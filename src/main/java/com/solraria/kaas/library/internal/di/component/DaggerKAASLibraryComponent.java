/*
 * Builds and holds every shared object the library needs and injects them into a KAAS instance.
 * build() passes the module to the constructor, which stores it and runs initialize once;
 * initialize assigns the provider fields in dependency order. injectKAAS then pulls from those
 * providers to fill each KAAS member through KaasMembersInjector. Shared objects are created
 * lazily on the first get(), not during initialize. The selected virtual key loader is the one
 * binding here without DoubleCheck, so each get() yields a new SelectedVirtualKeyLoader, while the
 * session prefs store and virtual key repository it receives are shared.
 */
package com.solraria.kaas.library.internal.di.component;

import android.content.Context;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.KaasConfig;
import com.solraria.kaas.library.KaasMembersInjector;
import com.solraria.kaas.library.preferences.AppConfigStore;
import com.solraria.kaas.library.preferences.AppConfigStoreFactory;
import com.solraria.kaas.library.preferences.KeyMarkStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.preferences.SessionPrefsStoreFactory;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.executor.ThreadPoolTaskExecutor;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase_Factory;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase_Factory;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase_Factory;
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.di.module.BleClientFactory;
import com.solraria.kaas.library.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.ClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ContextFactory;
import com.solraria.kaas.library.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.PushControllerFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.RestApiFactory;
import com.solraria.kaas.library.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.SecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.SecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.UserAuthenticationEnabledFactory;
import com.solraria.kaas.library.internal.di.module.RabbitVehicleDataController_Factory;
import com.solraria.kaas.library.internal.di.module.TaskExecutorFactory;
import com.solraria.kaas.library.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisServiceFactory;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisServiceFactory;
import com.solraria.kaas.library.internal.di.module.KAASLibraryModule;
import com.solraria.kaas.library.internal.di.module.MouseVehicleDataController_Factory;
import com.solraria.kaas.library.internal.di.module.RepositoryFactory_Factory;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.manager.SessionManager;
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.mapper.VirtualKeyConverterFactory;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase_Factory;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectDeviceUseCase;
import com.solraria.kaas.library.usecase.DisconnectDeviceUseCase_Factory;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase;
import com.solraria.kaas.library.usecase.GetVirtualKeysUseCase;
import com.solraria.kaas.library.usecase.DiscoverVehicleDataUseCase_Factory;
import com.solraria.kaas.library.usecase.ReadRawVehicleDataUseCase_Factory;
import com.solraria.kaas.library.usecase.OpenSessionUseCase;
import com.solraria.kaas.library.usecase.RevokeVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SelectVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.SendCommandUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCaseMembersInjector;
import com.solraria.kaas.library.usecase.UpdateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires the library graph from one KAASLibraryModule, in the form Dagger generates for
 * KAASLibraryComponent. A provider wrapped in DoubleCheck creates its object on the first get()
 * and returns that same object afterwards (the @Singleton bindings); the use cases are built anew
 * for each injection.
 */
public final class DaggerKAASLibraryComponent implements KAASLibraryComponent {
  /**
   * Kept after initialize because isUserAuthenticationEnabled reads it on every call.
   */
  private final KAASLibraryModule module;

  /**
   * Feeds the two preference stores, KeyMarkStore and TimeSynchronizerImpl.
   */
  private Provider<Context> contextProvider;

  private Provider<PushController> pushControllerProvider;

  private Provider<KaasBleClient> kaasBleClientProvider;

  /**
   * Its only consumer is the security controller factory.
   */
  private Provider<SecurityFactory.Config> securityConfigProvider;

  private Provider<SecurityController> securityControllerProvider;

  /**
   * Its only consumer is the repository config factory.
   */
  private Provider<CertificatePinner> certificatePinnerProvider;

  private Provider<RepositoryFactory.Config> repositoryConfigProvider;

  /**
   * Passed to the five repository factories and to the RestApi factory.
   */
  private Provider<RepositoryFactory> repositoryFactoryProvider;

  /**
   * The virtual key repository goes to the loader and to every key-management use case.
   */
  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<RestApi> restApiProvider;

  /**
   * Backs the TaskExecutor binding; nothing else reads it.
   */
  private Provider<ThreadPoolTaskExecutor> threadPoolTaskExecutorProvider;

  /**
   * A single TaskExecutor, passed to every use case built here.
   */
  private Provider<TaskExecutor> taskExecutorProvider;

  private Provider<KaasConfig> kaasConfigProvider;

  /**
   * Read by most use cases and by the loader, the time synchronizer and SessionManager; because it
   * is wrapped, they all share one store.
   */
  private Provider<SessionPrefsStore> sessionPrefsStoreProvider;

  private Provider<AppConfigStore> appConfigStoreProvider;

  private Provider<KeyMarkStore> keyMarkStoreProvider;

  /**
   * SessionManager wraps the session prefs store and is shared by the connect, scan, command,
   * vehicle data, selected-key and Bluetooth use cases.
   */
  private Provider<SessionManager> sessionManagerProvider;

  /**
   * Unscoped: each get() builds a new loader, so every use case holds its own.
   */
  private Provider<SelectedVirtualKeyLoader> selectedVirtualKeyLoaderProvider;

  private Provider<VirtualKeyConverter> virtualKeyConverterProvider;

  private Provider<EcuMessageSender> ecuMessageSenderProvider;

  private Provider<EcuCommandForwarder> ecuCommandForwarderProvider;

  private Provider<TimeSynchronizerImpl> timeSynchronizerImplProvider;

  /**
   * Both vehicle data controller providers are typed SynthesisService and are passed as a pair to
   * the four vehicle data use cases.
   */
  private Provider<SynthesisService> rabbitVehicleDataControllerProvider;

  private Provider<SynthesisService> mouseVehicleDataControllerProvider;

  /**
   * Private; only Builder.build calls it, after checking that the module is set.
   */
  private DaggerKAASLibraryComponent(KAASLibraryModule module) {
    this.module = module;
    // initialize runs before the constructor returns, so every provider field is set before any
    // public method can be called.
    initialize(module);
  }

  /**
   * Entry point: callers set the module on the returned Builder and then call build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each factory create call receives the provider objects assigned above it, so a field must be
   * assigned before any line that passes it; moving such a line up would pass null to the factory.
   * The lambdas read their fields only when get() runs, so their position relative to those fields
   * matters less.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final KAASLibraryModule module) {
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(module));
    this.pushControllerProvider = DoubleCheck.provider(PushControllerFactory.create(module));
    this.kaasBleClientProvider = DoubleCheck.provider(BleClientFactory.create(module));
    this.securityConfigProvider = DoubleCheck.provider(SecurityConfigFactory.create(module));
    this.securityControllerProvider = DoubleCheck.provider(
        SecurityControllerFactory.create(module, securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider(CertificatePinnerFactory.create(module));
    this.repositoryConfigProvider = DoubleCheck.provider(
        RepositoryConfigFactory.create(module, certificatePinnerProvider));
    this.repositoryFactoryProvider = DoubleCheck.provider(
        RepositoryFactory_Factory.create(module, repositoryConfigProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(
        VirtualKeyRepositoryFactory.create(module, repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(
        EcuMessageRepositoryFactory.create(module, repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(
        EcuCommandRepositoryFactory.create(module, repositoryFactoryProvider));
    this.clientDeviceRepositoryProvider = DoubleCheck.provider(
        ClientDeviceRepositoryFactory.create(module, repositoryFactoryProvider));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(
        RtcSyncRepositoryFactory.create(module, repositoryFactoryProvider));
    this.restApiProvider = DoubleCheck.provider(RestApiFactory.create(module, repositoryFactoryProvider));
    // A constructor reference works as a Provider because Provider has a single get() method;
    // DoubleCheck then makes the pool executor a single instance.
    this.threadPoolTaskExecutorProvider = singleton(ThreadPoolTaskExecutor::new);
    this.taskExecutorProvider = DoubleCheck.provider(
        TaskExecutorFactory.create(module, threadPoolTaskExecutorProvider));
    // Fully qualified because the name is not imported. It yields the single KaasConfig that is
    // passed, with the executor, to every use case.
    this.kaasConfigProvider = DoubleCheck.provider(
        com.solraria.kaas.library.internal.di.module.KaasConfigFactory.create(module));
    // Both stores take only the context provider, not the module.
    this.sessionPrefsStoreProvider = DoubleCheck.provider(SessionPrefsStoreFactory.create(contextProvider));
    this.appConfigStoreProvider = DoubleCheck.provider(AppConfigStoreFactory.create(contextProvider));
    // The lambda captures this and calls contextProvider.get() each time it runs, which the
    // DoubleCheck wrapper limits to the first get().
    this.keyMarkStoreProvider = singleton(() -> new KeyMarkStore(contextProvider.get()));
    this.sessionManagerProvider = singleton(() -> new SessionManager(sessionPrefsStoreProvider.get()));
    // Not wrapped, so both dependencies are fetched and a new loader is built on every get(); the
    // injections below call it many times.
    this.selectedVirtualKeyLoaderProvider = () -> new SelectedVirtualKeyLoader(
        sessionPrefsStoreProvider.get(), virtualKeyRepositoryProvider.get());
    // Its factory takes no arguments from this graph.
    this.virtualKeyConverterProvider = DoubleCheck.provider(VirtualKeyConverterFactory.create());
    this.ecuMessageSenderProvider = singleton(
        () -> new EcuMessageSender(ecuMessageRepositoryProvider.get()));
    this.ecuCommandForwarderProvider = singleton(
        () -> new EcuCommandForwarder(ecuCommandRepositoryProvider.get()));
    // Takes the context, the RTC sync repository and the session prefs store; all three are
    // singletons, so the synchronizer sees the same store as SessionManager.
    this.timeSynchronizerImplProvider = singleton(() -> new TimeSynchronizerImpl(
        contextProvider.get(), rtcSyncRepositoryProvider.get(), sessionPrefsStoreProvider.get()));
    // Both controllers are built from the module plus a factory obtained from getInstance(); only
    // the factory handed in differs between the two.
    this.rabbitVehicleDataControllerProvider = DoubleCheck.provider(
        RabbitVehicleDataController_Factory.create(module, VehicleDataSynthesisServiceFactory.getInstance()));
    this.mouseVehicleDataControllerProvider = DoubleCheck.provider(
        MouseVehicleDataController_Factory.create(module, UnsupportedSynthesisServiceFactory.getInstance()));
  }

  /**
   * Equivalent to calling DoubleCheck.provider directly; it only shortens the lines that wrap
   * lambdas and constructor references.
   */
  private static <T> Provider<T> singleton(Provider<T> provider) {
    return DoubleCheck.provider(provider);
  }

  @Override
  public KaasBleClient getKaasBleClient() {
    return kaasBleClientProvider.get();
  }

  @Override
  public boolean isUserAuthenticationEnabled() {
    // Not backed by a provider; it delegates to the helper with the module on each call.
    return UserAuthenticationEnabledFactory.isUserAuthenticationEnabled(module);
  }

  @Override
  public RestApi getRestApi() {
    // The same shared RestApi that OpenSessionUseCase receives.
    return restApiProvider.get();
  }

  @Override
  public void inject(KAAS service) {
    // Fills the members of KAAS; the instance that injectKAAS returns is discarded here.
    injectKAAS(service);
  }

  /**
   * Builds a new instance on every call; each close-session use case, the select-key use case and
   * the disconnect injection get their own.
   */
  private DisconnectDeviceUseCase disconnectDeviceUseCase() {
    return DisconnectDeviceUseCase_Factory.create(taskExecutorProvider.get(), kaasConfigProvider.get(),
        sessionPrefsStoreProvider.get(), kaasBleClientProvider.get(),
        selectedVirtualKeyLoaderProvider.get());
  }

  /**
   * A new instance on every call, each with its own DisconnectDeviceUseCase. injectKAAS makes five
   * of these: one for KAAS itself and one each for the get, create, revoke and update key use
   * cases.
   */
  private CloseSessionUseCase closeSessionUseCase() {
    return new CloseSessionUseCase(taskExecutorProvider.get(), kaasConfigProvider.get(),
        securityControllerProvider.get(), virtualKeyRepositoryProvider.get(),
        sessionPrefsStoreProvider.get(), appConfigStoreProvider.get(),
        ecuMessageRepositoryProvider.get(), ecuCommandRepositoryProvider.get(),
        disconnectDeviceUseCase());
  }

  private UpdateClientDeviceUseCase updateClientDeviceUseCase() {
    UpdateClientDeviceUseCase useCase = UpdateClientDeviceUseCase_Factory.create(taskExecutorProvider.get(),
        kaasConfigProvider.get());
    // The client device repository is set after construction through the members injector rather
    // than passed to the factory, so this step must stay before the use case is returned.
    UpdateClientDeviceUseCaseMembersInjector.setClientDeviceRepository(useCase,
        clientDeviceRepositoryProvider.get());
    return useCase;
  }

  private KAAS injectKAAS(KAAS instance) {
    // Fetched once and reused; both providers are wrapped, so repeated get() calls would return
    // these same objects anyway.
    TaskExecutor taskExecutor = taskExecutorProvider.get();
    KaasConfig kaasConfig = kaasConfigProvider.get();
    KaasMembersInjector.injectKaasPreferences(instance, sessionPrefsStoreProvider.get());
    KaasMembersInjector.injectSensitivePreferences(instance, appConfigStoreProvider.get());
    // OpenSessionUseCase is the only injected use case that receives RestApi.
    KaasMembersInjector.injectOpenSessionUseCase(instance, new OpenSessionUseCase(taskExecutor, kaasConfig,
        sessionPrefsStoreProvider.get(), appConfigStoreProvider.get(), restApiProvider.get()));
    // The same factory method runs again below for injectCreateSessionRequestToken, so KAAS gets
    // two separate instances built from identical arguments.
    KaasMembersInjector.injectGetSessionRequestTokenUseCase(instance, GetSessionRequestTokenUseCase_Factory.newGetSessionTokenAction(taskExecutor,
        kaasConfig, pushControllerProvider.get(), securityControllerProvider.get()));
    KaasMembersInjector.injectCloseSession(instance, closeSessionUseCase());
    // ConnectVehicle takes the widest set of dependencies: session manager, BLE client,
    // repository, loader, time sync, security, both ECU helpers and the key mark store.
    KaasMembersInjector.injectConnectVehicle(instance, ConnectVehicleUseCase_Factory.create(taskExecutor, kaasConfig,
        sessionManagerProvider.get(), kaasBleClientProvider.get(), virtualKeyRepositoryProvider.get(),
        selectedVirtualKeyLoaderProvider.get(), timeSynchronizerImplProvider.get(),
        securityControllerProvider.get(), ecuMessageSenderProvider.get(),
        ecuCommandForwarderProvider.get(), keyMarkStoreProvider.get()));
    KaasMembersInjector.injectScanVehicle(instance, ScanVehicleUseCase_Factory.create(taskExecutor,
        kaasConfig, sessionManagerProvider.get(), kaasBleClientProvider.get(),
        selectedVirtualKeyLoaderProvider.get()));
    // The two connection-state use cases differ in their state source: one takes SessionManager,
    // the other the session prefs store directly.
    KaasMembersInjector.injectConnectionStateChanged(instance, new ConnectionStateChangedUseCase(
        taskExecutor, kaasConfig, sessionManagerProvider.get(), selectedVirtualKeyLoaderProvider.get(),
        kaasBleClientProvider.get()));
    KaasMembersInjector.injectConnectionState(instance, new ConnectionStateUseCase(taskExecutor,
        kaasConfig, sessionPrefsStoreProvider.get(), selectedVirtualKeyLoaderProvider.get(),
        kaasBleClientProvider.get()));
    // Apart from the close-session use case it wraps, GetVirtualKeys is the only use case given
    // the ECU message repository directly.
    KaasMembersInjector.injectGetVirtualKeys(instance, new GetVirtualKeysUseCase(taskExecutor, kaasConfig,
        securityControllerProvider.get(), sessionPrefsStoreProvider.get(),
        virtualKeyConverterProvider.get(), virtualKeyRepositoryProvider.get(),
        ecuMessageRepositoryProvider.get(), closeSessionUseCase(),
        selectedVirtualKeyLoaderProvider.get(), kaasBleClientProvider.get()));
    KaasMembersInjector.injectGetSelectedVirtualKey(instance, new GetSelectedVirtualKeyUseCase(taskExecutor,
        kaasConfig, sessionManagerProvider.get(), virtualKeyConverterProvider.get(),
        selectedVirtualKeyLoaderProvider.get()));
    KaasMembersInjector.injectSelectVirtualKeyUseCase(instance, new SelectVirtualKeyUseCase(taskExecutor,
        kaasConfig, sessionPrefsStoreProvider.get(), virtualKeyConverterProvider.get(),
        virtualKeyRepositoryProvider.get(), disconnectDeviceUseCase()));
    // SendCommand reaches the vehicle through the shared BLE client and security controller.
    KaasMembersInjector.injectSendCommand(instance, new SendCommandUseCase(taskExecutor, kaasConfig,
        sessionManagerProvider.get(), selectedVirtualKeyLoaderProvider.get(),
        securityControllerProvider.get(), kaasBleClientProvider.get()));
    KaasMembersInjector.injectCreateVirtualKey(instance, new CreateVirtualKeyUseCase(taskExecutor,
        kaasConfig, sessionPrefsStoreProvider.get(), virtualKeyConverterProvider.get(),
        virtualKeyRepositoryProvider.get(), closeSessionUseCase()));
    // Among the key use cases only revoke also receives the KeyMarkStore, the same instance given
    // to ConnectVehicle.
    KaasMembersInjector.injectRevokeVirtualKeyUseCase(instance, new RevokeVirtualKeyUseCase(taskExecutor,
        kaasConfig, sessionPrefsStoreProvider.get(), virtualKeyRepositoryProvider.get(),
        closeSessionUseCase(), keyMarkStoreProvider.get()));
    KaasMembersInjector.injectUpdateVirtualKey(instance, new UpdateVirtualKeyUseCase(taskExecutor,
        kaasConfig, sessionPrefsStoreProvider.get(), virtualKeyConverterProvider.get(),
        virtualKeyRepositoryProvider.get(), closeSessionUseCase()));
    // The four vehicle data use cases each take both controllers in the same order, rabbit then
    // mouse; swapping the two arguments would still compile, since both are SynthesisService.
    KaasMembersInjector.injectReadRawVehicleData(instance, ReadRawVehicleDataUseCase_Factory.newInstance(taskExecutor,
        kaasConfig, kaasBleClientProvider.get(), selectedVirtualKeyLoaderProvider.get(),
        rabbitVehicleDataControllerProvider.get(), mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectGetVehicleData(instance, new GetVehicleDataUseCase(taskExecutor,
        kaasConfig, sessionManagerProvider.get(), kaasBleClientProvider.get(),
        selectedVirtualKeyLoaderProvider.get(), rabbitVehicleDataControllerProvider.get(),
        mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectDiscoverVehicleData(instance, DiscoverVehicleDataUseCase_Factory.newInstance(taskExecutor,
        kaasConfig, sessionManagerProvider.get(), kaasBleClientProvider.get(),
        selectedVirtualKeyLoaderProvider.get(), rabbitVehicleDataControllerProvider.get(),
        mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectVehicleDataChanged(instance, new VehicleDataChangedUseCase(taskExecutor,
        kaasConfig, sessionManagerProvider.get(), kaasBleClientProvider.get(),
        selectedVirtualKeyLoaderProvider.get(), rabbitVehicleDataControllerProvider.get(),
        mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectCreateSessionRequestToken(instance, GetSessionRequestTokenUseCase_Factory.newGetSessionTokenAction(
        taskExecutor, kaasConfig, pushControllerProvider.get(), securityControllerProvider.get()));
    KaasMembersInjector.injectBluetoothStateChanged(instance, new BluetoothStateChangedUseCase(
        taskExecutor, kaasConfig, sessionManagerProvider.get(), kaasBleClientProvider.get()));
    // Yet another DisconnectDeviceUseCase, separate from the ones built inside the close-session
    // and select-key use cases.
    KaasMembersInjector.injectDisconnectVehicle(instance, disconnectDeviceUseCase());
    // Built by updateClientDeviceUseCase, the only place where the members injector sets its
    // repository.
    KaasMembersInjector.injectUpdateClientDevice(instance, updateClientDeviceUseCase());
    return instance;
  }

  public static final class Builder {
    /**
     * Null until set; build() rejects a builder whose module was never supplied.
     */
    private KAASLibraryModule kaasLibraryModule;

    private Builder() {
    }

    public Builder kaasLibraryModule(KAASLibraryModule kaasLibraryModule) {
      // checkNotNull throws NullPointerException for a null module, so the error surfaces at this
      // call rather than at build().
      this.kaasLibraryModule = Preconditions.checkNotNull(kaasLibraryModule);
      return this;
    }

    public KAASLibraryComponent build() {
      // Throws if kaasLibraryModule was never called, before any provider is created.
      Preconditions.checkBuilderRequirement(kaasLibraryModule, KAASLibraryModule.class);
      return new DaggerKAASLibraryComponent(kaasLibraryModule);
    }
  }
}
