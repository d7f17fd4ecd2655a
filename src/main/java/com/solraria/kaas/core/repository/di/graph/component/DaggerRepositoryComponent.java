package com.solraria.kaas.core.repository.di.graph.component;

import android.content.Context;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.core.repository.HttpLogLevel;
import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.RepositoryFactory_MembersInjector;
import com.solraria.kaas.core.repository.RtcSyncRepository;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.cache.EcuCommandCache;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.EcuMessageCache;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl;
import com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl;
import com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl_Factory;
import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository_Factory;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository;
import com.solraria.kaas.core.repository.data.EcuCommandDataRepository_Factory;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository;
import com.solraria.kaas.core.repository.data.EcuMessageDataRepository_Factory;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository;
import com.solraria.kaas.core.repository.data.RtcSyncDataRepository_Factory;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository;
import com.solraria.kaas.core.repository.data.VirtualKeyDataRepository_Factory;
import com.solraria.kaas.core.repository.data.context.ContextHolder;
import com.solraria.kaas.core.repository.data.context.ContextHolder_MembersInjector;
import com.solraria.kaas.core.repository.data.source.ClientDeviceDataSource;
import com.solraria.kaas.core.repository.data.source.ClientDeviceDataSource_Factory;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataSource;
import com.solraria.kaas.core.repository.data.source.EcuCommandDataSource_Factory;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataSource;
import com.solraria.kaas.core.repository.data.source.EcuMessageDataSource_Factory;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSource;
import com.solraria.kaas.core.repository.data.source.RtcSyncDataSource_Factory;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource_Factory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideCertificatePinnerFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideContextFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideDatabaseFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideEcuCommandCacheFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideEcuCommandRepositoryFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideEcuMessageCacheFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideEcuMessageRepositoryFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideErrorsFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideLogLevelFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideMaxRetriesFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideNetTimeoutFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideRestApiFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideRtcSyncRepositoryFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideVirtualKeyCacheFactory;
import com.solraria.kaas.core.repository.di.graph.module.RepositoryModule_ProvideVirtualKeyRepositoryFactory;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessageEntityMapper_Factory;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessagePrivateMapper;
import com.solraria.kaas.core.repository.entity.mapper.EcuMessagePrivateMapper_Factory;
import com.solraria.kaas.core.repository.entity.mapper.EntityJsonMapper;
import com.solraria.kaas.core.repository.entity.mapper.EntityJsonMapper_Factory;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper;
import com.solraria.kaas.core.repository.mapper.EcuCommandPrivateDataMapper_Factory;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.RestApiImpl;
import com.solraria.kaas.core.repository.net.RestApiImpl_Factory;
import com.solraria.kaas.core.repository.net.http.HttpApi;
import com.solraria.kaas.core.repository.net.http.HttpApi_Factory;
import com.solraria.kaas.core.repository.net.http.HttpClientWrapper;
import com.solraria.kaas.core.repository.net.http.HttpClientWrapper_Factory;
import com.solraria.kaas.core.repository.net.http.HttpService;
import com.solraria.kaas.core.repository.net.http.HttpService_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

/**
 * Wires the repository graph from one RepositoryModule. A provider wrapped in DoubleCheck creates
 * its object on the first get() and returns that same object afterwards, so each such binding
 * exists once per component. The six module values (timeout, retries, errors, log level, pinner,
 * context) are not wrapped and are asked of the module on every get().
 */
public final class DaggerRepositoryComponent implements RepositoryComponent {
  private Provider<HttpApi> apiProvider;

  private Provider<HttpService> serviceProvider;

  private Provider<EntityJsonMapper> entityProvider;

  private Provider<HttpClientWrapper> clientProvider;

  private Provider<Long> timeoutProvider;

  private Provider<Integer> maxRetriesProvider;

  private Provider<List<Throwable>> errorsProvider;

  private Provider<HttpLogLevel> logLevelProvider;

  private Provider<CertificatePinner> certificatePinnerProvider;

  private Provider<Context> contextProvider;

  private Provider<RestApiImpl> netApiProvider;

  private Provider<RestApi> restApiProvider;

  private Provider<ClientDeviceDataSource> dataCommandProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceDataProvider;

  private Provider<RepositoryDatabase> databaseProvider;

  private Provider<EcuCommandCacheImpl> cacheProvider;

  private Provider<EcuCommandCache> cacheCommandProvider;

  private Provider<EcuCommandPrivateDataMapper> mapperProvider;

  private Provider<EcuCommandDataSource> keyIdProvider;

  private Provider<EcuCommandDataRepository> ecuCommandDataProvider;

  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<EcuMessageCacheImpl> cacheDataProvider;

  private Provider<EcuMessageCache> cacheSerialProvider;

  private Provider<EcuMessageDataSource> virtualKeyPrivateProvider;

  private Provider<EcuMessageDataRepository> ecuMessageDataProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<RtcSyncDataSource> keyVersionProvider;

  private Provider<RtcSyncDataRepository> rtcSyncDataProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<VirtualKeyCacheImpl> cacheKeyIdProvider;

  private Provider<VirtualKeyCache> cacheSerialNumberProvider;

  private Provider<VirtualKeyDataSource> vkVersionProvider;

  private Provider<EcuMessageEntityMapper> ecuMessageEntityProvider;

  private Provider<EcuMessagePrivateMapper> ecuMessagePrivateProvider;

  private Provider<VirtualKeyDataRepository> virtualKeyDataProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  /**
   * Kept for inject(ContextHolder), which reads the context straight from the module instead of
   * through a provider.
   */
  private RepositoryModule module;

  /**
   * The byte argument is ignored. It only gives the Builder a package-level way in, while the
   * private constructor does the work.
   */
  DaggerRepositoryComponent(RepositoryModule builder, byte b) {
    this(builder);
  }

  private DaggerRepositoryComponent(RepositoryModule builder) {
    initialize(builder);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final RepositoryModule builder) {
    this.module = builder;
    this.apiProvider = DoubleCheck.provider(HttpApi_Factory.create());

    this.serviceProvider = DoubleCheck.provider(HttpService_Factory.create());

    this.entityProvider = DoubleCheck.provider(EntityJsonMapper_Factory.create());

    // entityProvider is also passed to the EcuMessage data repository, so both use the same
    // EntityJsonMapper.
    this.clientProvider = DoubleCheck.provider(HttpClientWrapper_Factory.create(serviceProvider, entityProvider));

    // These six read the module's settings on each request and hold nothing themselves. Any
    // caching happens in the providers that consume them.
    this.timeoutProvider = RepositoryModule_ProvideNetTimeoutFactory.create(builder);

    this.maxRetriesProvider = RepositoryModule_ProvideMaxRetriesFactory.create(builder);

    this.errorsProvider = RepositoryModule_ProvideErrorsFactory.create(builder);

    this.logLevelProvider = RepositoryModule_ProvideLogLevelFactory.create(builder);

    this.certificatePinnerProvider = RepositoryModule_ProvideCertificatePinnerFactory.create(builder);

    this.contextProvider = RepositoryModule_ProvideContextFactory.create(builder);

    // RestApiImpl is the only consumer of all the module settings. Because it is wrapped, the
    // settings are read once, when it is first built.
    this.netApiProvider = DoubleCheck.provider(RestApiImpl_Factory.create(apiProvider, serviceProvider, clientProvider, timeoutProvider, maxRetriesProvider, errorsProvider, logLevelProvider, certificatePinnerProvider, contextProvider));

    // Every data source below takes restApiProvider, so they all talk through one RestApi
    // instance.
    this.restApiProvider = DoubleCheck.provider(RepositoryModule_ProvideRestApiFactory.create(builder, netApiProvider));

    this.dataCommandProvider = DoubleCheck.provider(ClientDeviceDataSource_Factory.create(restApiProvider));

    // Unlike the other four repositories, this one is not passed through a module provide method.
    // RepositoryFactory receives the data repository directly.
    this.clientDeviceDataProvider = DoubleCheck.provider(ClientDeviceDataRepository_Factory.create(dataCommandProvider));

    // One database per component. The EcuCommand, EcuMessage and VirtualKey caches all draw from
    // this same instance.
    this.databaseProvider = DoubleCheck.provider(RepositoryModule_ProvideDatabaseFactory.create(builder));

    this.cacheProvider = DoubleCheck.provider(EcuCommandCacheImpl_Factory.create(databaseProvider));

    // The module exposes the concrete cache as the EcuCommandCache type that the data source
    // depends on. The EcuMessage and VirtualKey caches below follow the same pattern.
    this.cacheCommandProvider = DoubleCheck.provider(RepositoryModule_ProvideEcuCommandCacheFactory.create(builder, cacheProvider));

    this.mapperProvider = DoubleCheck.provider(EcuCommandPrivateDataMapper_Factory.create());

    this.keyIdProvider = DoubleCheck.provider(EcuCommandDataSource_Factory.create(restApiProvider, cacheCommandProvider, mapperProvider));

    this.ecuCommandDataProvider = DoubleCheck.provider(EcuCommandDataRepository_Factory.create(keyIdProvider));

    // The module exposes the data repository as EcuCommandRepository. The EcuMessage, RtcSync and
    // VirtualKey repositories follow the same pattern.
    this.ecuCommandRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideEcuCommandRepositoryFactory.create(builder, ecuCommandDataProvider));

    this.cacheDataProvider = DoubleCheck.provider(EcuMessageCacheImpl_Factory.create(databaseProvider));

    this.cacheSerialProvider = DoubleCheck.provider(RepositoryModule_ProvideEcuMessageCacheFactory.create(builder, cacheDataProvider));

    this.virtualKeyPrivateProvider = DoubleCheck.provider(EcuMessageDataSource_Factory.create(cacheSerialProvider, restApiProvider));

    this.ecuMessageDataProvider = DoubleCheck.provider(EcuMessageDataRepository_Factory.create(virtualKeyPrivateProvider, entityProvider));

    this.ecuMessageRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideEcuMessageRepositoryFactory.create(builder, ecuMessageDataProvider));

    this.keyVersionProvider = DoubleCheck.provider(RtcSyncDataSource_Factory.create(restApiProvider));

    this.rtcSyncDataProvider = DoubleCheck.provider(RtcSyncDataRepository_Factory.create(keyVersionProvider));

    this.rtcSyncRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideRtcSyncRepositoryFactory.create(builder, rtcSyncDataProvider));

    this.cacheKeyIdProvider = DoubleCheck.provider(VirtualKeyCacheImpl_Factory.create(databaseProvider));

    this.cacheSerialNumberProvider = DoubleCheck.provider(RepositoryModule_ProvideVirtualKeyCacheFactory.create(builder, cacheKeyIdProvider));

    this.vkVersionProvider = DoubleCheck.provider(VirtualKeyDataSource_Factory.create(cacheSerialNumberProvider, restApiProvider));

    this.ecuMessageEntityProvider = DoubleCheck.provider(EcuMessageEntityMapper_Factory.create());

    this.ecuMessagePrivateProvider = DoubleCheck.provider(EcuMessagePrivateMapper_Factory.create());

    this.virtualKeyDataProvider = DoubleCheck.provider(VirtualKeyDataRepository_Factory.create(vkVersionProvider, ecuMessageEntityProvider, ecuMessagePrivateProvider));

    this.virtualKeyRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideVirtualKeyRepositoryFactory.create(builder, virtualKeyDataProvider));
  }

  @Override
  public void inject(RepositoryFactory factory) {
    RepositoryFactory_MembersInjector.injectClientDeviceRepository(factory, clientDeviceDataProvider.get());
    RepositoryFactory_MembersInjector.injectEcuCommandRepository(factory, ecuCommandRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectEcuMessageRepository(factory, ecuMessageRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectRtcSyncRepository(factory, rtcSyncRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectVirtualKeyRepository(factory, virtualKeyRepositoryProvider.get());
    RepositoryFactory_MembersInjector.injectRestApi(factory, restApiProvider.get());
  }

  @Override
  public void inject(ContextHolder target) {
    // Takes the context from the module each time, which gives what contextProvider would give,
    // since neither caches.
    ContextHolder_MembersInjector.injectContext(target, RepositoryModule_ProvideContextFactory.provideContext(module));
  }

  /**
   * A module must be set before build().
   */
  public static final class Builder {
    private RepositoryModule module;

    /**
     * Package-level entry point; the byte is ignored.
     */
    Builder(byte b) {
      this();
    }

    private Builder() {
    }

    public Builder module(RepositoryModule module) {
      // A null module is rejected here rather than at build(). Calling this again replaces the
      // earlier module.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public RepositoryComponent build() {
      // Throws IllegalStateException if module() was never called.
      Preconditions.checkBuilderRequirement(module, RepositoryModule.class);
      return new DaggerRepositoryComponent(module, (byte) 0);
    }
  }
}
