/*
 * Builds the repository layer's object graph and hands its parts to callers. initialize wires one
 * Provider per dependency from a RepositoryModule, and most are wrapped in DoubleCheck so each
 * component holds a single shared instance. Data flows in stages: the mappers and the module's
 * settings feed RestApiImpl, which is adapted into RestApi. RestApi and one shared
 * RepositoryDatabase then feed the caches, stores and data sources, which feed the data
 * repositories, and the module turns those into the public repository types. The two inject
 * methods read from this graph, and a component can only be obtained through Builder, which
 * requires a module.
 */
package com.solraria.kaas.core.repository.di.graph.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryFactoryMembersInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.EcuMessageStore;
import com.solraria.kaas.core.repository.cache.EcuMessageStoreImpl;
import com.solraria.kaas.core.repository.cache.EcuMessageStoreImpl_Factory;
import com.solraria.kaas.core.repository.cache.VirtualKeyStore;
import com.solraria.kaas.core.repository.cache.VirtualKeyStoreImpl;
import com.solraria.kaas.core.repository.cache.VirtualKeyStoreImpl_Factory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepositoryFactory;
import com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryProvider;
import com.solraria.kaas.core.repository.data.datastore.EcuCommandRepositoryProvider_Factory;
import com.solraria.kaas.core.repository.data.datastore.ClientDeviceRepositoryProvider;
import com.solraria.kaas.core.repository.data.datastore.ClientDeviceRepositoryProvider_Factory;
import com.solraria.kaas.core.repository.data.datastore.EcuMessageRepositoryProvider;
import com.solraria.kaas.core.repository.data.datastore.EcuMessageRepositoryProvider_Factory;
import com.solraria.kaas.core.repository.data.datastore.RtcSyncDataSourceProvider;
import com.solraria.kaas.core.repository.data.datastore.RtcSyncDataSourceProvider_Factory;
import com.solraria.kaas.core.repository.data.context.ContextHolder;
import com.solraria.kaas.core.repository.data.context.ContextHolder_MembersInjector;
import com.solraria.kaas.core.repository.data.datastore.VirtualKeyDataSourceProvider;
import com.solraria.kaas.core.repository.data.datastore.VirtualKeyDataSourceProvider_Factory;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapperFactory;
import com.solraria.kaas.core.repository.entity.mapper.EntityToVirtualKeyMapper;
import com.solraria.kaas.core.repository.entity.mapper.EntityToVirtualKeyMapperFactory;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyToEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.VirtualKeyToEntityMapperFactory;
import com.solraria.kaas.core.repository.internal.di.module.VirtualKeyStoreFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageStoreFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandCacheFactory;
import com.solraria.kaas.core.repository.internal.di.module.CertificatePinnerFactory;
import com.solraria.kaas.core.repository.internal.di.module.ContextFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.EcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.ErrorsFactory;
import com.solraria.kaas.core.repository.internal.di.module.LogLevelFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryDatabaseFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;
import com.solraria.kaas.core.repository.internal.di.module.RestApiFactory;
import com.solraria.kaas.core.repository.internal.di.module.RetryNumberFactory;
import com.solraria.kaas.core.repository.internal.di.module.RtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.TimeoutCallFactory;
import com.solraria.kaas.core.repository.internal.di.module.VirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapperFactory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.RestApiImplFactory;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapper;
import com.solraria.kaas.core.repository.net.mapper.EcuMessageMapperFactory;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapper;
import com.solraria.kaas.core.repository.net.mapper.RtcSyncMapperFactory;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapper;
import com.solraria.kaas.core.repository.net.mapper.VirtualKeyMapperFactory;


import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

public final class DaggerRepositoryComponent implements RepositoryComponent {
  /**
   * The three mappers below have no constructor dependencies, and each is memoized so RestApiImpl
   * and RtcSyncMapper share the same instances.
   */
  private Provider<VirtualKeyMapper> virtualKeyMapperProvider;

  private Provider<EcuMessageMapper> ecuMessageMapperProvider;

  private Provider<EcuMessageEntityMapper> ecuMessageEntityMapperProvider;

  private Provider<RtcSyncMapper> rtcSyncMapperProvider;

  /**
   * The module-backed settings from here to contextProvider are not wrapped in DoubleCheck, so
   * this class does no caching of them; every get() goes back to the factory and the module.
   */
  private Provider<Long> timeoutProvider;

  private Provider<Integer> maxRetriesProvider;

  private Provider<List<Throwable>> errorsProvider;

  private Provider<HttpLogLevel> logLevelProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  private Provider<Context> contextProvider;

  private Provider<RestApiImpl> netApiProvider;

  private Provider<RestApi> restApiProvider;

  /**
   * The fields from here down form one chain per repository, in the order data source provider,
   * then data repository, then public repository, and each field is assigned only after the fields
   * it depends on.
   */
  private Provider<ClientDeviceRepositoryProvider> clientDeviceRepositoryProviderProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceDataProvider;

  private Provider<RepositoryDatabase> databaseProvider;

  private Provider<EcuCommandCacheImpl> ecuCommandCacheImplProvider;

  private Provider<EcuCommandCache> ecuCommandCacheProvider;

  private Provider<EcuCommandPrivateDataMapper> ecuCommandPrivateDataMapperProvider;

  private Provider<EcuCommandRepositoryProvider> ecuCommandRepositoryProviderProvider;

  private Provider<EcuCommandDataRepository> ecuCommandDataProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<EcuMessageStoreImpl> ecuMessageStoreImplProvider;

  private Provider<EcuMessageStore> ecuMessageStoreProvider;

  private Provider<EcuMessageRepositoryProvider> ecuMessageRepositoryProviderProvider;

  private Provider<EcuMessageDataRepository> ecuMessageDataProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<RtcSyncDataSourceProvider> rtcSyncDataSourceProviderProvider;

  private Provider<RtcSyncDataRepository> rtcSyncDataProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyStoreImpl> virtualKeyStoreImplProvider;

  private Provider<VirtualKeyStore> virtualKeyStoreProvider;

  private Provider<VirtualKeyDataSourceProvider> virtualKeyDataSourceProviderProvider;

  private Provider<EntityToVirtualKeyMapper> entityToVirtualKeyMapperProvider;

  private Provider<VirtualKeyToEntityMapper> virtualKeyToEntityMapperProvider;

  private Provider<VirtualKeyDataRepository> virtualKeyDataProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  /**
   * Kept so that inject(ContextHolder) can read the context directly from the module.
   */
  private RepositoryModule module;

  /**
   * Reached from Builder.build, which has already rejected a null or missing module.
   */
  DaggerRepositoryComponent(RepositoryModule repositoryModule, byte b) {
    this(repositoryModule);
  }

  /**
   * Runs initialize exactly once, so every provider field is set before any inject method can be
   * called.
   */
  private DaggerRepositoryComponent(RepositoryModule repositoryModule) {
    initialize(repositoryModule);
  }

  /**
   * Statement order matters here: each factory receives the current value of the fields passed to
   * it, so moving a line above the fields it uses would hand a null provider into the graph. For
   * example, placing ecuCommandCacheImplProvider before databaseProvider would give it a null
   * provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final RepositoryModule repositoryModule) {
    this.module = repositoryModule;
    // DoubleCheck.provider memoizes with locking: the first get() creates the instance, and every
    // later get() on this component returns that same instance, even across threads.
    this.virtualKeyMapperProvider = DoubleCheck.provider(VirtualKeyMapperFactory.create());

    this.ecuMessageMapperProvider = DoubleCheck.provider(EcuMessageMapperFactory.create());

    this.ecuMessageEntityMapperProvider = DoubleCheck.provider(EcuMessageEntityMapperFactory.create());

    // ecuMessageEntityMapperProvider is also passed to the EcuMessage data repository, so both use
    // the same EcuMessageEntityMapper.
    this.rtcSyncMapperProvider = DoubleCheck.provider(RtcSyncMapperFactory.create(ecuMessageMapperProvider, ecuMessageEntityMapperProvider));

    // These six values come straight from the RepositoryModule's constructor arguments, so they
    // are fixed for the life of the component.
    this.timeoutProvider = TimeoutCallFactory.create(repositoryModule);

    this.maxRetriesProvider = RetryNumberFactory.create(repositoryModule);

    this.errorsProvider = ErrorsFactory.create(repositoryModule);

    this.logLevelProvider = LogLevelFactory.create(repositoryModule);

    this.certificatePinnerProvider = CertificatePinnerFactory.create(repositoryModule);

    this.contextProvider = ContextFactory.create(repositoryModule);

    // Only one RestApiImpl is built per component, and it combines all three mappers with the six
    // module values.
    this.netApiProvider = DoubleCheck.provider(RestApiImplFactory.create(virtualKeyMapperProvider, ecuMessageMapperProvider, rtcSyncMapperProvider, timeoutProvider, maxRetriesProvider, errorsProvider, logLevelProvider, certificatePinnerProvider, contextProvider));

    // The module adapts RestApiImpl to the RestApi type. This one memoized RestApi is shared by
    // every data source below and is also injected directly into RepositoryFactory, so they all
    // use the same network client.
    this.restApiProvider = DoubleCheck.provider(RestApiFactory.create(repositoryModule, netApiProvider));

    // The client-device chain has no local cache; it depends on RestApi alone.
    this.clientDeviceRepositoryProviderProvider = DoubleCheck.provider(ClientDeviceRepositoryProvider_Factory.create(restApiProvider));

    this.clientDeviceDataProvider = DoubleCheck.provider(ClientDeviceDataRepositoryFactory.create(clientDeviceRepositoryProviderProvider));

    // A single database instance backs the three local stores: the ECU command cache, the ECU
    // message store and the virtual key store.
    this.databaseProvider = DoubleCheck.provider(RepositoryDatabaseFactory.create(repositoryModule));

    this.ecuCommandCacheImplProvider = DoubleCheck.provider(EcuCommandCacheImpl_Factory.create(databaseProvider));

    // The module maps the concrete cache to the EcuCommandCache type, the same Impl-to-interface
    // step that is used for both stores below.
    this.ecuCommandCacheProvider = DoubleCheck.provider(EcuCommandCacheFactory.create(repositoryModule, ecuCommandCacheImplProvider));

    this.ecuCommandPrivateDataMapperProvider = DoubleCheck.provider(EcuCommandPrivateDataMapperFactory.create());

    // The ECU command data source combines the network, the local cache and the private-data
    // mapper.
    this.ecuCommandRepositoryProviderProvider = DoubleCheck.provider(EcuCommandRepositoryProvider_Factory.create(restApiProvider, ecuCommandCacheProvider, ecuCommandPrivateDataMapperProvider));

    this.ecuCommandDataProvider = DoubleCheck.provider(EcuCommandDataRepositoryFactory.create(ecuCommandRepositoryProviderProvider));

    this.ecuCommandRepositoryProvider = DoubleCheck.provider(EcuCommandRepositoryFactory.create(repositoryModule, ecuCommandDataProvider));

    this.ecuMessageStoreImplProvider = DoubleCheck.provider(EcuMessageStoreImpl_Factory.create(databaseProvider));

    this.ecuMessageStoreProvider = DoubleCheck.provider(EcuMessageStoreFactory.create(repositoryModule, ecuMessageStoreImplProvider));

    // This factory takes the store first and RestApi second, the reverse of the ECU command
    // factory, so the order must follow each factory's signature.
    this.ecuMessageRepositoryProviderProvider = DoubleCheck.provider(EcuMessageRepositoryProvider_Factory.create(ecuMessageStoreProvider, restApiProvider));

    this.ecuMessageDataProvider = DoubleCheck.provider(EcuMessageDataRepositoryFactory.create(ecuMessageRepositoryProviderProvider, ecuMessageEntityMapperProvider));

    this.ecuMessageRepositoryProvider = DoubleCheck.provider(EcuMessageRepositoryFactory.create(repositoryModule, ecuMessageDataProvider));

    // RTC sync has no local store; its data source depends on RestApi only.
    this.rtcSyncDataSourceProviderProvider = DoubleCheck.provider(RtcSyncDataSourceProvider_Factory.create(restApiProvider));

    this.rtcSyncDataProvider = DoubleCheck.provider(RtcSyncDataRepositoryFactory.create(rtcSyncDataSourceProviderProvider));

    this.rtcSyncRepositoryProvider = DoubleCheck.provider(RtcSyncRepositoryFactory.create(repositoryModule, rtcSyncDataProvider));

    this.virtualKeyStoreImplProvider = DoubleCheck.provider(VirtualKeyStoreImpl_Factory.create(databaseProvider));

    this.virtualKeyStoreProvider = DoubleCheck.provider(VirtualKeyStoreFactory.create(repositoryModule, virtualKeyStoreImplProvider));

    this.virtualKeyDataSourceProviderProvider = DoubleCheck.provider(VirtualKeyDataSourceProvider_Factory.create(virtualKeyStoreProvider, restApiProvider));

    // Both mapping directions between entity and virtual key are supplied to the data repository
    // together.
    this.entityToVirtualKeyMapperProvider = DoubleCheck.provider(EntityToVirtualKeyMapperFactory.create());

    this.virtualKeyToEntityMapperProvider = DoubleCheck.provider(VirtualKeyToEntityMapperFactory.create());

    this.virtualKeyDataProvider = DoubleCheck.provider(VirtualKeyDataRepositoryFactory.create(virtualKeyDataSourceProviderProvider, entityToVirtualKeyMapperProvider, virtualKeyToEntityMapperProvider));

    // Nothing inside the component consumes this provider; its only reader is
    // inject(RepositoryFactory).
    this.virtualKeyRepositoryProvider = DoubleCheck.provider(VirtualKeyRepositoryFactory.create(repositoryModule, virtualKeyDataProvider));
  }

  @Override
  public void inject(RepositoryFactory factory) {
    // The first inject call triggers lazy construction of each chain. For example,
    // ecuCommandRepositoryProvider.get() builds the database, the cache, the mapper, RestApi, the
    // data source and the data repository in turn. A later inject on any RepositoryFactory from
    // this component receives the same instances. Unlike the other four, the client-device
    // repository is injected as the data repository itself, with no module step.
    RepositoryFactoryMembersInjector.injectClientDeviceRepository(factory, clientDeviceDataProvider.get());
    RepositoryFactoryMembersInjector.injectEcuCommandRepository(factory, ecuCommandRepositoryProvider.get());
    RepositoryFactoryMembersInjector.injectEcuMessageRepository(factory, ecuMessageRepositoryProvider.get());
    RepositoryFactoryMembersInjector.injectRtcSyncRepository(factory, rtcSyncRepositoryProvider.get());
    RepositoryFactoryMembersInjector.injectVirtualKeyRepository(factory, virtualKeyRepositoryProvider.get());
    // This returns the RestApi instance that the repository chains above already created.
    RepositoryFactoryMembersInjector.injectRestApi(factory, restApiProvider.get());
  }

  @Override
  public void inject(ContextHolder target) {
    // The context is read from the stored module through the static helper rather than through
    // contextProvider, so this method depends only on initialize having set module.
    ContextHolder_MembersInjector.injectContext(target, ContextFactory.context(module));
  }

  /**
   * Call module(...) before build(). Each Builder produces a component whose graph is independent
   * of every other component's.
   */
  public static final class Builder {
    private RepositoryModule module;

    Builder(byte b) {
      this();
    }

    private Builder() {
    }

    public Builder module(RepositoryModule module) {
      // A null module fails here with a NullPointerException instead of failing later, inside
      // build.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public RepositoryComponent build() {
      // Throws IllegalStateException if module(...) was never called.
      Preconditions.checkBuilderRequirement(module, RepositoryModule.class);
      // Each build creates a new component, so singletons are shared within one component but
      // never between two.
      return new DaggerRepositoryComponent(module, (byte) 0);
    }
  }
}
