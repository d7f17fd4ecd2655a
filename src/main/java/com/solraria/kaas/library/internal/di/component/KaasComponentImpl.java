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
import com.solraria.kaas.library.client.ClientSync;
import com.solraria.kaas.library.client.ClientSyncFactory;
import com.solraria.kaas.library.executor.KaasConfigFactory;
import com.solraria.kaas.library.c.TaskExecutor;
import com.solraria.kaas.library.executor.WorkQueue;
import com.solraria.kaas.library.executor.WorkQueueFactory;
import com.solraria.kaas.library.interactor.BleInteractor;
import com.solraria.kaas.library.interactor.BleInteractorFactory;
import com.solraria.kaas.library.interactor.BleStateInteractor;
import com.solraria.kaas.library.interactor.ClientDeviceInteractor;
import com.solraria.kaas.library.interactor.ClientDeviceInteractorFactory;
import com.solraria.kaas.library.interactor.ClientDeviceInteractorMembersInjector;
import com.solraria.kaas.library.interactor.CommandInteractorFactory;
import com.solraria.kaas.library.interactor.KeyCacheInteractor;
import com.solraria.kaas.library.interactor.KeyImportInteractor;
import com.solraria.kaas.library.interactor.KeyListInteractorFactory;
import com.solraria.kaas.library.interactor.KeyLookupInteractor;
import com.solraria.kaas.library.interactor.KeyRemovalInteractor;
import com.solraria.kaas.library.interactor.KeyRevocationInteractor;
import com.solraria.kaas.library.interactor.KeySelectionInteractor;
import com.solraria.kaas.library.interactor.KeyStatusInteractor;
import com.solraria.kaas.library.interactor.KeySyncInteractor;
import com.solraria.kaas.library.interactor.KeyUpdateInteractor;
import com.solraria.kaas.library.interactor.PushInteractor;
import com.solraria.kaas.library.interactor.PushInteractorFactory;
import com.solraria.kaas.library.interactor.RegistrationInteractor;
import com.solraria.kaas.library.interactor.SessionInteractor;
import com.solraria.kaas.library.interactor.StateInteractor;
import com.solraria.kaas.library.interactor.VehicleCommandInteractorFactory;
import com.solraria.kaas.library.interactor.VehicleEventInteractorFactory;
import com.solraria.kaas.library.interactor.VehicleRequestInteractorFactory;
import com.solraria.kaas.library.interactor.VehicleStatusInteractorFactory;
import com.solraria.kaas.library.internal.VirtualKeyDataSource;
import com.solraria.kaas.library.internal.di.module.KaasModule;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideBleClientFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideClientDeviceRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideContextFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideFallbackSynthesizerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideKaasConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvidePushControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRepositoryFactoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRestApiFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityConfigFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSecurityControllerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideStateFlagFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideSynthesizerFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideTaskExecutorFactory;
import com.solraria.kaas.library.internal.di.module.KaasModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.library.internal.ecu.EcuCommandSource;
import com.solraria.kaas.library.internal.ecu.EcuMessageSource;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizerImpl;
import com.solraria.kaas.library.internal.synthesizer.FallbackSynthesizerFactory;
import com.solraria.kaas.library.internal.synthesizer.Synthesizer;
import com.solraria.kaas.library.internal.synthesizer.SynthesizerFactory;
import com.solraria.kaas.library.push.PushController;
import com.solraria.kaas.library.store.AppConfigStore;
import com.solraria.kaas.library.a.AppConfigStoreFactory;
import com.solraria.kaas.library.store.LocalStorage;
import com.solraria.kaas.library.store.SessionMarker;
import com.solraria.kaas.library.store.SessionMarkerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the object graph from one KaasModule. Every field provider is wrapped in DoubleCheck, so
 * each dependency is created on its first get() and the same instance is returned for the life of
 * this component. Interactors, data sources and LocalStorage objects are made with new or a
 * factory at each use, so they are never shared.
 */
public final class KaasComponentImpl implements KaasComponent {
  private Provider<KaasBleClient> bleClientProvider;
  private Provider<CertificatePinner> certificatePinnerProvider;
  private Provider<AppConfigStore> appConfigStoreProvider;
  private Provider<Context> contextProvider;
  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;
  private Provider<ClientSync> clientSyncProvider;
  private Provider<Synthesizer> fallbackSynthesizerProvider;
  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;
  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;
  private Provider<SessionMarker> sessionMarkerProvider;
  private Provider<RepositoryFactory.Config> repositoryConfigProvider;
  private Provider<RepositoryFactory> repositoryFactoryProvider;
  private Provider<RestApi> restApiProvider;
  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;
  private Provider<TaskExecutor> taskExecutorProvider;
  private Provider<KaasConfig> kaasConfigProvider;
  private Provider<KaasConfig> stateConfigProvider;
  private Provider<PushController> pushControllerProvider;
  private Provider<SecurityFactory.Config> securityConfigProvider;
  private Provider<SecurityController> securityControllerProvider;
  private Provider<Synthesizer> synthesizerProvider;
  private Provider<WorkQueue> workQueueProvider;
  private final KaasModule module;
  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  /**
   * The byte argument is ignored; this overload only forwards to the private constructor.
   */
  KaasComponentImpl(KaasModule kaasModule, byte b) {
    this(kaasModule);
  }

  public static Builder builder() {
    return new Builder((byte) 0);
  }

  @Override
  public final RestApi restApi() {
    return this.restApiProvider.get();
  }

  /**
   * Unlike the other accessors, this is not cached: each call asks the module again.
   */
  @Override
  public final boolean stateFlag() {
    return KaasModule_ProvideStateFlagFactory.provideStateFlag(this.module);
  }

  @Override
  public final KaasBleClient bleClient() {
    return this.bleClientProvider.get();
  }

  /**
   * Fills every KAAS field in sequence with no rollback. If a provider throws partway, kaas keeps
   * the fields set before the failure. The first get() on each provider also creates that
   * singleton, so the first inject call pays for building the graph.
   */
  @Override
  public final void inject(KAAS kaas) {
    KaasMembersInjector.injectSessionMarker(kaas, this.sessionMarkerProvider.get());
    KaasMembersInjector.injectAppConfigStore(kaas, this.appConfigStoreProvider.get());
    KaasMembersInjector.injectPushInteractor(kaas, createPushInteractor());
    TaskExecutor taskExecutor = this.taskExecutorProvider.get();
    KaasConfig stateConfig = this.stateConfigProvider.get();
    // Resolved without using the result, so the singleton is created here.
    this.securityControllerProvider.get();
    SessionMarker sessionMarker = this.sessionMarkerProvider.get();
    AppConfigStore appConfigStore = this.appConfigStoreProvider.get();
    RestApi restApi = this.restApiProvider.get();
    // The context is resolved here but its value is not passed on; RegistrationInteractor does not
    // take it.
    this.contextProvider.get();
    KaasMembersInjector.injectRegistrationInteractor(kaas, new RegistrationInteractor(taskExecutor,
            stateConfig,
            sessionMarker,
            appConfigStore,
            restApi));
    // createSessionInteractor builds a new SessionInteractor, with its own BleInteractor, on each
    // call. The one injected here is a different object from those given to KeySync, KeyRemoval,
    // KeyRevocation, KeyUpdate and State interactors. They still share the underlying singletons.
    KaasMembersInjector.injectSessionInteractor(kaas, createSessionInteractor());
    // Each interactor gets its own VirtualKeyDataSource, built over the shared session marker and
    // key repository.
    KaasMembersInjector.injectCommandInteractor(kaas, CommandInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.bleClientProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            new TimeSynchronizerImpl(this.contextProvider.get(),
                    this.rtcSyncRepositoryProvider.get(),
                    this.sessionMarkerProvider.get()),
            this.securityControllerProvider.get(),
            new EcuMessageSource(this.ecuMessageRepositoryProvider.get()),
            new EcuCommandSource(this.ecuCommandRepositoryProvider.get()),
            new LocalStorage(this.contextProvider.get())));
    KaasMembersInjector.injectKeyListInteractor(kaas,
            KeyListInteractorFactory.newInstance(this.taskExecutorProvider.get(),
                    this.stateConfigProvider.get(),
                    this.sessionMarkerProvider.get(),
                    this.bleClientProvider.get(),
                    new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                            this.virtualKeyRepositoryProvider.get())));
    KaasMembersInjector.injectKeyLookupInteractor(kaas, new KeyLookupInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.bleClientProvider.get()));
    KaasMembersInjector.injectKeyStatusInteractor(kaas, new KeyStatusInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.bleClientProvider.get()));
    KaasMembersInjector.injectKeySyncInteractor(kaas, new KeySyncInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.securityControllerProvider.get(),
            this.sessionMarkerProvider.get(),
            this.clientSyncProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            this.ecuMessageRepositoryProvider.get(),
            createSessionInteractor(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.bleClientProvider.get()));
    KaasMembersInjector.injectKeyCacheInteractor(kaas, new KeyCacheInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.clientSyncProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get())));
    // createBleInteractor returns a new instance, so this interactor's BleInteractor is not the
    // one injected into kaas later.
    KaasMembersInjector.injectKeyImportInteractor(kaas, new KeyImportInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.clientSyncProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createBleInteractor()));
    KaasMembersInjector.injectKeySelectionInteractor(kaas, new KeySelectionInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.securityControllerProvider.get(),
            this.bleClientProvider.get()));
    KaasMembersInjector.injectKeyRemovalInteractor(kaas, new KeyRemovalInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.clientSyncProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createSessionInteractor()));
    KaasMembersInjector.injectKeyRevocationInteractor(kaas, new KeyRevocationInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createSessionInteractor(),
            new LocalStorage(this.contextProvider.get())));
    KaasMembersInjector.injectKeyUpdateInteractor(kaas, new KeyUpdateInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.clientSyncProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            createSessionInteractor()));
    KaasMembersInjector.injectVehicleCommandInteractor(kaas, VehicleCommandInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.bleClientProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.synthesizerProvider.get(),
            this.fallbackSynthesizerProvider.get()));
    KaasMembersInjector.injectVehicleStatusInteractor(kaas, VehicleStatusInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.bleClientProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.synthesizerProvider.get(),
            this.fallbackSynthesizerProvider.get()));
    KaasMembersInjector.injectVehicleEventInteractor(kaas, VehicleEventInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.bleClientProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.synthesizerProvider.get(),
            this.fallbackSynthesizerProvider.get()));
    KaasMembersInjector.injectVehicleRequestInteractor(kaas, VehicleRequestInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.bleClientProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()),
            this.synthesizerProvider.get(),
            this.fallbackSynthesizerProvider.get()));
    // createPushInteractor runs again here, so StateInteractor holds a different PushInteractor
    // from the one injected into kaas at the start.
    KaasMembersInjector.injectStateInteractor(kaas, new StateInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            createSessionInteractor(),
            createPushInteractor()));
    KaasMembersInjector.injectBleStateInteractor(kaas, new BleStateInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.bleClientProvider.get()));
    KaasMembersInjector.injectBleInteractor(kaas, createBleInteractor());
    // This interactor takes its repository through a field instead of the constructor.
    ClientDeviceInteractor clientDeviceInteractor = ClientDeviceInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get());
    // Must run before the interactor is handed to kaas, or kaas would hold an interactor whose
    // repository field is still unset.
    ClientDeviceInteractorMembersInjector.injectClientDeviceRepository(clientDeviceInteractor,
            this.clientDeviceRepositoryProvider.get());
    KaasMembersInjector.injectClientDeviceInteractor(kaas, clientDeviceInteractor);
  }

  /**
   * Builds a new PushInteractor on every call; only the providers passed to it are shared.
   */
  private PushInteractor createPushInteractor() {
    return PushInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.pushControllerProvider.get(),
            this.securityControllerProvider.get());
  }

  /**
   * Builds a new BleInteractor and VirtualKeyDataSource on every call.
   */
  private BleInteractor createBleInteractor() {
    return BleInteractorFactory.newInstance(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.sessionMarkerProvider.get(),
            this.bleClientProvider.get(),
            new VirtualKeyDataSource(this.sessionMarkerProvider.get(),
                    this.virtualKeyRepositoryProvider.get()));
  }

  /**
   * Builds a new SessionInteractor on every call. Each one also builds its own BleInteractor
   * through createBleInteractor.
   */
  private SessionInteractor createSessionInteractor() {
    return new SessionInteractor(this.taskExecutorProvider.get(),
            this.stateConfigProvider.get(),
            this.securityControllerProvider.get(),
            this.virtualKeyRepositoryProvider.get(),
            this.sessionMarkerProvider.get(),
            this.appConfigStoreProvider.get(),
            this.ecuMessageRepositoryProvider.get(),
            this.ecuCommandRepositoryProvider.get(),
            createBleInteractor());
  }

  /**
   * Order matters here: each factory keeps the provider reference it is handed at this moment. A
   * dependency assigned after its user would be passed as null. For example, contextProvider must
   * come before sessionMarkerProvider, and repositoryFactoryProvider before the five repositories
   * and restApiProvider.
   */
  private KaasComponentImpl(KaasModule kaasModule) {
    this.module = kaasModule;
    this.contextProvider = DoubleCheck.provider(KaasModule_ProvideContextFactory.create(kaasModule));
    this.sessionMarkerProvider = DoubleCheck.provider(SessionMarkerFactory.create(this.contextProvider));
    this.appConfigStoreProvider = DoubleCheck.provider(AppConfigStoreFactory.create(this.contextProvider));
    this.workQueueProvider = DoubleCheck.provider(WorkQueueFactory.create());
    // workQueueProvider has no other reader; the queue exists only to back the task executor.
    this.taskExecutorProvider = DoubleCheck.provider(KaasModule_ProvideTaskExecutorFactory.create(kaasModule, this.workQueueProvider));
    this.kaasConfigProvider = DoubleCheck.provider(KaasConfigFactory.create());
    // Interactors get this module-derived config. The plain kaasConfigProvider is only read here,
    // as the input to the module.
    this.stateConfigProvider = DoubleCheck.provider(KaasModule_ProvideKaasConfigFactory.create(kaasModule, this.kaasConfigProvider));
    this.pushControllerProvider = DoubleCheck.provider(KaasModule_ProvidePushControllerFactory.create(kaasModule));
    this.securityConfigProvider = DoubleCheck.provider(KaasModule_ProvideSecurityConfigFactory.create(kaasModule));
    this.securityControllerProvider = DoubleCheck.provider(KaasModule_ProvideSecurityControllerFactory.create(kaasModule, this.securityConfigProvider));
    this.certificatePinnerProvider = DoubleCheck.provider(KaasModule_ProvideCertificatePinnerFactory.create(kaasModule));
    this.repositoryConfigProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryConfigFactory.create(kaasModule, this.certificatePinnerProvider));
    this.repositoryFactoryProvider = DoubleCheck.provider(KaasModule_ProvideRepositoryFactoryFactory.create(kaasModule, this.repositoryConfigProvider));
    this.restApiProvider = DoubleCheck.provider(KaasModule_ProvideRestApiFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideVirtualKeyRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.ecuMessageRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuMessageRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideEcuCommandRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.bleClientProvider = DoubleCheck.provider(KaasModule_ProvideBleClientFactory.create(kaasModule));
    this.rtcSyncRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideRtcSyncRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
    this.clientSyncProvider = DoubleCheck.provider(ClientSyncFactory.create());
    // The outer DoubleCheck caches what the module returns, so there is one synthesizer per
    // component even though SynthesizerFactory.create() itself is not cached.
    this.synthesizerProvider = DoubleCheck.provider(KaasModule_ProvideSynthesizerFactory.create(kaasModule, SynthesizerFactory.create()));
    this.fallbackSynthesizerProvider = DoubleCheck.provider(KaasModule_ProvideFallbackSynthesizerFactory.create(kaasModule, FallbackSynthesizerFactory.create()));
    this.clientDeviceRepositoryProvider = DoubleCheck.provider(KaasModule_ProvideClientDeviceRepositoryFactory.create(kaasModule, this.repositoryFactoryProvider));
  }

  /**
   * Needs exactly one KaasModule before build(). The builder can be reused; each build() call
   * makes a new component with its own singletons.
   */
  public static final class Builder {
    private KaasModule kaasModule;

    /**
     * The byte argument is ignored; this overload only forwards to the private constructor.
     */
    Builder(byte b) {
      this();
    }

    /**
     * A null module fails here with a NullPointerException instead of later in build().
     */
    public final Builder module(KaasModule kaasModule) {
      this.kaasModule = Preconditions.checkNotNull(kaasModule);
      return this;
    }

    public final KaasComponent build() {
      // Throws IllegalStateException if module() was never called.
      Preconditions.checkBuilderRequirement(this.kaasModule, KaasModule.class);
      return new KaasComponentImpl(this.kaasModule, (byte) 0);
    }

    private Builder() {
    }
  }
}
