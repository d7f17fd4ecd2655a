/*
 * Assembles the library's object graph from a single KAASLibraryModule and hands the finished
 * parts to a KAAS instance. The private constructor wires cached providers in dependency order, so
 * every shared dependency is made once per component, on first use. inject() then pulls those
 * shared objects and builds fresh use cases and helper objects around them, passing each to KAAS
 * through KaasMembersInjector. The getters expose a few of the same shared objects directly.
 * Expected call order: builder().module(m).build(), then inject(kaas); getters may be called at
 * any point after build().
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
import com.solraria.kaas.library.mapper.VirtualKeyConverter;
import com.solraria.kaas.library.mapper.VirtualKeyConverterFactory;
import com.solraria.kaas.library.executor.TaskExecutor;
import com.solraria.kaas.library.executor.ThreadPoolTaskExecutor;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase_Factory;
import com.solraria.kaas.library.usecase.ScanVehicleUseCase_Factory;
import com.solraria.kaas.library.usecase.ConnectVehicleUseCase_Factory;
import com.solraria.kaas.library.usecase.VehicleDataChangedUseCase_Factory;
import com.solraria.kaas.library.usecase.GetVehicleDataUseCase_Factory;
import com.solraria.kaas.library.usecase.BluetoothStateChangedUseCase;
import com.solraria.kaas.library.usecase.UpdateClientDeviceUseCase_Factory;
import com.solraria.kaas.library.usecase.CloseSessionUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateChangedUseCase;
import com.solraria.kaas.library.usecase.ConnectionStateUseCase;
import com.solraria.kaas.library.usecase.CreateVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.DisconnectDeviceUseCase;
import com.solraria.kaas.library.usecase.DisconnectDeviceUseCase_Factory;
import com.solraria.kaas.library.usecase.GetSelectedVirtualKeyUseCase;
import com.solraria.kaas.library.usecase.GetSessionRequestTokenUseCase;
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
import com.solraria.kaas.library.internal.SelectedVirtualKeyLoader;
import com.solraria.kaas.library.internal.di.module.KAASLibraryModule;
import com.solraria.kaas.library.internal.di.module.BleClientFactory;
import com.solraria.kaas.library.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.ClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.ContextFactory;
import com.solraria.kaas.library.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.MouseVehicleDataController_Factory;
import com.solraria.kaas.library.internal.di.module.PushControllerFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.RepositoryFactory_Factory;
import com.solraria.kaas.library.internal.di.module.RestApiFactory;
import com.solraria.kaas.library.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.SecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.SecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.UserAuthenticationEnabledFactory;
import com.solraria.kaas.library.internal.di.module.RabbitVehicleDataController_Factory;
import com.solraria.kaas.library.internal.di.module.TaskExecutorFactory;
import com.solraria.kaas.library.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.ecu.EcuCommandForwarder;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.internal.synthesis.UnsupportedSynthesisServiceFactory;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisServiceFactory;
import com.solraria.kaas.library.manager.SessionManager;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.preferences.AppConfigStore;
import com.solraria.kaas.library.preferences.AppConfigStoreFactory;
import com.solraria.kaas.library.preferences.KeyMarkStore;
import com.solraria.kaas.library.preferences.SessionPrefsStore;
import com.solraria.kaas.library.preferences.SessionPrefsStoreFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the object graph from one KAASLibraryModule. Every field provider is wrapped in DoubleCheck, so
 * each dependency is created on its first get() and the same instance is returned for the life of
 * this component. Use cases, the helpers built for them and KeyMarkStore objects are made with new
 * or a factory at each use, so they are never shared.
 */
public final class KaasComponentImpl implements KAASLibraryComponent {
  private Provider<KaasBleClient> bleClientProvider;
  private Provider<CertificatePinner> certificatePinnerProvider;
  private Provider<AppConfigStore> appConfigStoreProvider;
  private Provider<Context> contextProvider;
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;
  private Provider<VirtualKeyConverter> virtualKeyConverterProvider;
  /**
   * Both this field and rabbitVehicleDataControllerProvider have the type SynthesisService, so
   * only the argument order at each call site tells them apart. The compiler would accept a swap
   * without complaint.
   */
  private Provider<SynthesisService> mouseVehicleDataControllerProvider;
  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
  private Provider<SessionPrefsStore> sessionPrefsStoreProvider;
  private Provider<RepositoryFactory.Config> repositoryConfigProvider;
  private Provider<RepositoryFactory> repositoryFactoryProvider;
  private Provider<RestApi> restApiProvider;
  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
  private Provider<TaskExecutor> taskExecutorProvider;
  private Provider<KaasConfig> kaasConfigProvider;
  private Provider<PushController> pushControllerProvider;
  private Provider<SecurityFactory.Config> securityConfigProvider;
  private Provider<SecurityController> securityControllerProvider;
  private Provider<SynthesisService> rabbitVehicleDataControllerProvider;
  private Provider<ThreadPoolTaskExecutor> threadPoolTaskExecutorProvider;
  /**
   * Kept because isUserAuthenticationEnabled reads the module directly instead of going through a
   * cached provider.
   */
  private final KAASLibraryModule module;
  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  /**
   * The byte argument is ignored. It only gives this constructor a different signature from the
   * private one that does the wiring, so Builder.build() has a non-private entry point.
   */
  KaasComponentImpl(KAASLibraryModule kaasModule, byte b) {
    this(kaasModule);
  }

  /**
   * Each call returns a new, empty Builder; the (byte) 0 is ignored by the Builder constructor.
   */
  public static Builder builder() {
    return new Builder((byte) 0);
  }

  @Override
  public final RestApi getRestApi() {
    // The first call here creates the whole network chain in order: certificate pinner, then
    // repository config, then repository factory, then RestApi. Later calls, and inject(), get
    // that same RestApi object.
    return this.restApiProvider.get();
  }

  @Override
  public final boolean isUserAuthenticationEnabled() {
    // Not cached: the module is asked again on every call, so the answer follows whatever the
    // module returns each time.
    return UserAuthenticationEnabledFactory.isUserAuthenticationEnabled(this.module);
  }

  @Override
  public final KaasBleClient getKaasBleClient() {
    // The same client object that inject() passes to every BLE-using use case, so state seen
    // through this getter is the state those use cases act on.
    return this.bleClientProvider.get();
  }

  @Override
  public final void inject(KAAS kaas) {
    // The first get() on the session store also forces contextProvider, since the store's factory
    // was given that provider.
    KaasMembersInjector.injectKaasPreferences(kaas, this.sessionPrefsStoreProvider.get());
    KaasMembersInjector.injectSensitivePreferences(kaas, this.appConfigStoreProvider.get());
    // This is the first of two separate token use-case objects made during one inject() call; the
    // second is made further down.
    KaasMembersInjector.injectGetSessionRequestTokenUseCase(kaas, createGetSessionRequestTokenUseCase());
    // These locals feed only OpenSessionUseCase. Later use cases call the providers again, but
    // DoubleCheck returns the same objects, so the result is identical.
    TaskExecutor taskExecutor = this.taskExecutorProvider.get();
    KaasConfig kaasConfig = this.kaasConfigProvider.get();
    // Resolved without using the result, so the singleton is created here.
    this.securityControllerProvider.get();
    SessionPrefsStore sessionPrefsStore = this.sessionPrefsStoreProvider.get();
    AppConfigStore appConfigStore = this.appConfigStoreProvider.get();
    RestApi restApi = this.restApiProvider.get();
    // The context is resolved here but its value is not passed on; OpenSessionUseCase does not
    // take it.
    this.contextProvider.get();
    KaasMembersInjector.injectOpenSessionUseCase(kaas, new OpenSessionUseCase(taskExecutor,
            kaasConfig,
            sessionPrefsStore,
            appConfigStore,
            restApi));
    // createCloseSessionUseCase builds a new CloseSessionUseCase, with its own
    // DisconnectDeviceUseCase, on each call. The one injected here is a different object from those
    // given to the GetVirtualKeys, CreateVirtualKey, RevokeVirtualKey and UpdateVirtualKey use
    // cases. They still share the underlying singletons.
    KaasMembersInjector.injectCloseSession(kaas, createCloseSessionUseCase());
    // Each use case gets its own SelectedVirtualKeyLoader, built over the shared session store and
    // key repository.
    KaasMembersInjector.injectConnectVehicle(kaas, ConnectVehicleUseCase_Factory.create(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            this.bleClientProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            new TimeSynchronizerImpl(this.contextProvider.get(),
                    this.rtcSyncRepositoryProvider.get(),
                    this.sessionPrefsStoreProvider.get()),
            this.securityControllerProvider.get(),
            new EcuMessageSender(this.ecuMessageRepositoryProvider.get()),
            new EcuCommandForwarder(this.ecuCommandRepositoryProvider.get()),
            new KeyMarkStore(this.contextProvider.get())));
    // Scanning reaches the key repository only through its own SelectedVirtualKeyLoader. Unlike
    // ConnectVehicle, it gets no direct repository argument.
    KaasMembersInjector.injectScanVehicle(kaas,
            ScanVehicleUseCase_Factory.create(this.taskExecutorProvider.get(),
                    this.kaasConfigProvider.get(),
                    new SessionManager(this.sessionPrefsStoreProvider.get()),
                    this.bleClientProvider.get(),
                    new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                            this.virtualKeyRepositoryProvider.get())));
    // Every new SessionManager in this method wraps the same session store singleton. The managers
    // are separate objects, but the stored data behind them is shared.
    KaasMembersInjector.injectConnectionStateChanged(kaas, new ConnectionStateChangedUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.bleClientProvider.get()));
    // Unlike the previous use case, this one takes the raw session store instead of a
    // SessionManager around it.
    KaasMembersInjector.injectConnectionState(kaas, new ConnectionStateUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.bleClientProvider.get()));
    // One call to createCloseSessionUseCase creates three new objects: a CloseSessionUseCase, its
    // DisconnectDeviceUseCase and that one's SelectedVirtualKeyLoader. This use case also gets its
    // own separate loader.
    KaasMembersInjector.injectGetVirtualKeys(kaas, new GetVirtualKeysUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.securityControllerProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.virtualKeyConverterProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            this.ecuMessageRepositoryProvider.get(),
            createCloseSessionUseCase(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.bleClientProvider.get()));
    // Needs no BLE client or security controller. It only reads the selection through its loader
    // and converts it.
    KaasMembersInjector.injectGetSelectedVirtualKey(kaas, new GetSelectedVirtualKeyUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            this.virtualKeyConverterProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get())));
    // createDisconnectDeviceUseCase returns a new instance, so this use case's
    // DisconnectDeviceUseCase is not the one injected into kaas later.
    KaasMembersInjector.injectSelectVirtualKeyUseCase(kaas, new SelectVirtualKeyUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.virtualKeyConverterProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createDisconnectDeviceUseCase()));
    // Shares the security controller singleton with ConnectVehicle, the token use cases and every
    // CloseSessionUseCase.
    KaasMembersInjector.injectSendCommand(kaas, new SendCommandUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.securityControllerProvider.get(),
            this.bleClientProvider.get()));
    // The CloseSessionUseCase here is yet another new instance, with its own
    // DisconnectDeviceUseCase.
    KaasMembersInjector.injectCreateVirtualKey(kaas, new CreateVirtualKeyUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.virtualKeyConverterProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createCloseSessionUseCase()));
    // This KeyMarkStore is a separate object from the one given to ConnectVehicle; both are built
    // over the same context singleton.
    KaasMembersInjector.injectRevokeVirtualKeyUseCase(kaas, new RevokeVirtualKeyUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createCloseSessionUseCase(),
            new KeyMarkStore(this.contextProvider.get())));
    KaasMembersInjector.injectUpdateVirtualKey(kaas, new UpdateVirtualKeyUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.virtualKeyConverterProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createCloseSessionUseCase()));
    // Built with newInstance and without a SessionManager, unlike the three vehicle-data use cases
    // below. All four take the rabbit controller before the mouse controller.
    KaasMembersInjector.injectReadRawVehicleData(kaas, ReadRawVehicleDataUseCase_Factory.newInstance(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.bleClientProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.rabbitVehicleDataControllerProvider.get(),
            this.mouseVehicleDataControllerProvider.get()));
    // Same argument list as ReadRawVehicleData plus a SessionManager; the rabbit and mouse
    // controllers are the same two singletons in each of these use cases.
    KaasMembersInjector.injectGetVehicleData(kaas, GetVehicleDataUseCase_Factory.create(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            this.bleClientProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.rabbitVehicleDataControllerProvider.get(),
            this.mouseVehicleDataControllerProvider.get()));
    KaasMembersInjector.injectDiscoverVehicleData(kaas, DiscoverVehicleDataUseCase_Factory.newInstance(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            this.bleClientProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.rabbitVehicleDataControllerProvider.get(),
            this.mouseVehicleDataControllerProvider.get()));
    // Fourth and last user of the two synthesis controllers; swapping their order at any of these
    // calls would go undetected by the types.
    KaasMembersInjector.injectVehicleDataChanged(kaas, VehicleDataChangedUseCase_Factory.create(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            this.bleClientProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.rabbitVehicleDataControllerProvider.get(),
            this.mouseVehicleDataControllerProvider.get()));
    // The token creator is a second session-request-token use case, as in
    // DaggerKAASLibraryComponent.
    KaasMembersInjector.injectCreateSessionRequestToken(kaas, createGetSessionRequestTokenUseCase());
    // Uses only the executor, config, a SessionManager and the BLE client; no key loader or
    // repository.
    KaasMembersInjector.injectBluetoothStateChanged(kaas, new BluetoothStateChangedUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            new SessionManager(this.sessionPrefsStoreProvider.get()),
            this.bleClientProvider.get()));
    // Counting every path, one inject() call creates seven DisconnectDeviceUseCase objects: one
    // each through five createCloseSessionUseCase calls, one for SelectVirtualKey, and this one.
    KaasMembersInjector.injectDisconnectVehicle(kaas, createDisconnectDeviceUseCase());
    // This use case takes its repository through a field instead of the constructor.
    UpdateClientDeviceUseCase updateClientDevice = UpdateClientDeviceUseCase_Factory.create(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get());
    // Must run before the use case is handed to kaas, or kaas would hold a use case whose
    // repository field is still unset.
    UpdateClientDeviceUseCaseMembersInjector.setClientDeviceRepository(updateClientDevice,
            this.clientDeviceRepositoryProvider.get());
    // Injected last, after its repository field is set, so no injected use case is left partly
    // built when inject() returns.
    KaasMembersInjector.injectUpdateClientDevice(kaas, updateClientDevice);
  }

  /**
   * Builds a new GetSessionRequestTokenUseCase on every call; only the providers passed to it are
   * shared.
   */
  private GetSessionRequestTokenUseCase createGetSessionRequestTokenUseCase() {
    // pushControllerProvider has no other reader. Its singleton is therefore first created here,
    // during the first inject() call.
    return GetSessionRequestTokenUseCase_Factory.newGetSessionTokenAction(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.pushControllerProvider.get(),
            this.securityControllerProvider.get());
  }

  /**
   * Builds a new DisconnectDeviceUseCase and SelectedVirtualKeyLoader on every call.
   */
  private DisconnectDeviceUseCase createDisconnectDeviceUseCase() {
    // All arguments but the loader are singletons, so every DisconnectDeviceUseCase acts on the
    // same BLE client and session store.
    return DisconnectDeviceUseCase_Factory.create(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.bleClientProvider.get(),
            new SelectedVirtualKeyLoader(this.sessionPrefsStoreProvider.get(),
                    this.virtualKeyRepositoryProvider.get()));
  }

  /**
   * Builds a new CloseSessionUseCase on every call. Each one also builds its own
   * DisconnectDeviceUseCase through createDisconnectDeviceUseCase.
   */
  private CloseSessionUseCase createCloseSessionUseCase() {
    // Apart from the disconnect use case, every argument is a singleton. Closing a session through
    // any of the five instances therefore affects the state seen by all the others.
    return new CloseSessionUseCase(this.taskExecutorProvider.get(),
            this.kaasConfigProvider.get(),
            this.securityControllerProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            this.sessionPrefsStoreProvider.get(),
            this.appConfigStoreProvider.get(),
            this.ecuMessageRepositoryProvider.get(),
            this.ecuCommandRepositoryProvider.get(),
            createDisconnectDeviceUseCase());
  }

  /**
   * Order matters here: each factory keeps the provider reference it is handed at this moment. A
   * dependency assigned after its user would be passed as null. For example, contextProvider must
   * come before sessionPrefsStoreProvider, and repositoryFactoryProvider before the five
   * repositories and restApiProvider.
   */
  private KaasComponentImpl(KAASLibraryModule kaasModule) {
    this.module = kaasModule;
    // Assigned first because the session store and app config store factories below take this
    // provider.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(kaasModule));
    this.sessionPrefsStoreProvider = DoubleCheck.provider(SessionPrefsStoreFactory.create(this.contextProvider));
    this.appConfigStoreProvider = DoubleCheck.provider(AppConfigStoreFactory.create(this.contextProvider));
    // A constructor reference serves as the Provider, since Provider has a single get() method.
    // DoubleCheck makes sure only one pool is built.
    this.threadPoolTaskExecutorProvider = DoubleCheck.provider(ThreadPoolTaskExecutor::new);
    // threadPoolTaskExecutorProvider has no other reader; it exists only to back the task executor.
    this.taskExecutorProvider = DoubleCheck.provider(TaskExecutorFactory.create(kaasModule, this.threadPoolTaskExecutorProvider));
    // Use cases get this module-provided config.
    this.kaasConfigProvider = DoubleCheck.provider(com.solraria.kaas.library.internal.di.module.KaasConfigFactory.create(kaasModule));
    this.pushControllerProvider = DoubleCheck.provider(PushControllerFactory.create(kaasModule));
    this.securityConfigProvider = DoubleCheck.provider(SecurityConfigFactory.create(kaasModule));
    // securityConfigProvider must already be assigned here, or the controller factory would be
    // handed null.
    this.securityControllerProvider = DoubleCheck.provider(SecurityControllerFactory.create(kaasModule, this.securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider(CertificatePinnerFactory.create(kaasModule));
    this.repositoryConfigProvider = DoubleCheck.provider(RepositoryConfigFactory.create(kaasModule, this.certificatePinnerProvider));
    // The repository factory depends on the repository config, which in turn depends on the
    // certificate pinner. Those two assignments must stay above this line.
    this.repositoryFactoryProvider = DoubleCheck.provider(RepositoryFactory_Factory.create(kaasModule, this.repositoryConfigProvider));
    this.restApiProvider = DoubleCheck.provider(RestApiFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(VirtualKeyRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(EcuMessageRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(EcuCommandRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    // Takes only the module, so its place in the order is free as long as it comes after the
    // module is stored.
    this.bleClientProvider = DoubleCheck.provider(BleClientFactory.create(kaasModule));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(RtcSyncRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    // Takes no argument at all, not even the module.
    this.virtualKeyConverterProvider = DoubleCheck.provider(VirtualKeyConverterFactory.create());
    // The outer DoubleCheck caches what the module returns, so there is one Rabbit controller per
    // component even though RabbitVehicleDataController_Factory.create() itself is not cached.
    this.rabbitVehicleDataControllerProvider = DoubleCheck.provider(RabbitVehicleDataController_Factory.create(kaasModule, VehicleDataSynthesisServiceFactory.getInstance()));
    // Cached the same way as the rabbit controller: one mouse controller per component.
    this.mouseVehicleDataControllerProvider = DoubleCheck.provider(MouseVehicleDataController_Factory.create(kaasModule, UnsupportedSynthesisServiceFactory.getInstance()));
    // Needs repositoryFactoryProvider, which is assigned above. Its only reader is the end of
    // inject().
    this.clientDeviceRepositoryProvider = DoubleCheck.provider(ClientDeviceRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
  }

  /**
   * Needs exactly one KAASLibraryModule before build(). The builder can be reused; each build() call
   * makes a new component with its own singletons.
   */
  public static final class Builder {
    /**
     * Stays null until module() is called; build() checks it.
     */
    private KAASLibraryModule kaasModule;

    /**
     * Called by builder() with a byte that is ignored.
     */
    Builder(byte b) {
      this();
    }

    public final Builder module(KAASLibraryModule kaasModule) {
      // checkNotNull throws NullPointerException on null, so this method never stores null. A
      // second call replaces the first module.
      this.kaasModule = Preconditions.checkNotNull(kaasModule);
      return this;
    }

    public final KAASLibraryComponent build() {
      // Throws IllegalStateException if module() was never called, before any component is built.
      Preconditions.checkBuilderRequirement(this.kaasModule, KAASLibraryModule.class);
      // Each build() passes the current module into a fresh component. Two builds from one builder
      // share the module object but no cached dependencies.
      return new KaasComponentImpl(this.kaasModule, (byte) 0);
    }

    /**
     * The only real constructor; it leaves the module unset.
     */
    private Builder() {
    }
  }
}
