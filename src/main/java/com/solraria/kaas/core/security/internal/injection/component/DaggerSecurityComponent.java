/*
 * Builds the security services for a Target from one SecurityModule and fills the target's fields
 * with them. The Builder takes the module. The constructor wraps each module factory in a
 * DoubleCheck provider, so each of the six services is created once per component on first use,
 * and inject pulls those shared instances into the target. One serial number provider feeds the
 * key deriver and randomizer factories, so they and the target all see the same SerialNumber
 * instance.
 */
package com.solraria.kaas.core.security.internal.injection.component;

import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideDeviceIdentifierFactory;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideKeyDeriverFactory;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideRandomizerFactory;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideSecureStoreFactory;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideSerialNumberFactory;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideStorageFactory;
import com.solraria.kaas.core.security.internal.injection.modules.SecurityModule_ProvideStoreKeysFactory;
import com.solraria.kaas.core.security.services.DeviceIdentifierImpl;
import com.solraria.kaas.core.security.services.Target;
import com.solraria.kaas.core.security.services.TargetInjector;
import com.solraria.kaas.core.security.services.keyderivation.KeyDeriver;
import com.solraria.kaas.core.security.services.random.Randomizer;
import com.solraria.kaas.core.security.services.storage.Storage;
import com.solraria.kaas.core.security.services.securestore.SecureStore;
import com.solraria.kaas.core.security.services.securestore.SecureStoreManager;
import com.solraria.kaas.core.security.services.securestore.StoreKeys;
import com.solraria.kaas.core.security.core.SerialNumber;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * An implementation of the {@link SecurityComponent} interface,
 * which is responsible for providing classes needed for security (e.g., secure store, key deriver, etc.) 
 * 
 */
public final class DaggerSecurityComponent implements SecurityComponent {
  /**
   * Shared input of the key deriver, randomizer and device identifier, so it must be set before
   * the factories that capture it.
   */
  private Provider<SerialNumber> serialNumberProvider;

  private Provider<KeyDeriver> keyDeriverProvider;

  private Provider<Randomizer> randomizerProvider;

  private Provider<Storage> storageProvider;

  private Provider<SecureStore> secureStoreProvider;

  private Provider<StoreKeys> storeKeysProvider;

  /**
   * Kept so injectTarget can call the device identifier provision method, which needs the module
   * instance.
   */
  private final SecurityModule securityModule;

  private DaggerSecurityComponent(SecurityModule securityModuleParam) {

    this.securityModule = securityModuleParam;
    initialize(securityModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each wrapper calls its factory on the first get() and returns that same object on every later
   * call. Nothing is built here, so the module methods run at the first inject. If a module method
   * throws, nothing is cached and the next get() tries again.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final SecurityModule securityModuleParam) {

    // Assigned first because the key deriver and randomizer factories below capture this provider
    // when they are created; creating them before this line would hand them a null provider.
    this.serialNumberProvider =
        DoubleCheck.provider(
            SecurityModule_ProvideSerialNumberFactory.create(securityModuleParam));

    this.keyDeriverProvider =
        DoubleCheck.provider(
            SecurityModule_ProvideKeyDeriverFactory.create(
                securityModuleParam, serialNumberProvider));

    this.randomizerProvider =
        DoubleCheck.provider(
            SecurityModule_ProvideRandomizerFactory.create(
                securityModuleParam, serialNumberProvider));

    this.storageProvider =
        DoubleCheck.provider(SecurityModule_ProvideStorageFactory.create(securityModuleParam));

    this.secureStoreProvider =
        DoubleCheck.provider(SecurityModule_ProvideSecureStoreFactory.create(securityModuleParam));

    this.storeKeysProvider =
        DoubleCheck.provider(SecurityModule_ProvideStoreKeysFactory.create(securityModuleParam));
  }

  @Override
  public final void inject(Target target) {
    injectTarget(target);
  }

  private Target injectTarget(Target target) {

    // On the first inject each singleton is created at its first get() here; later calls reuse it.
    TargetInjector.injectKeyDeriver(target, keyDeriverProvider.get());

    TargetInjector.injectRandomizer(target, randomizerProvider.get());

    // The device identifier is not scoped: each inject builds a new DeviceIdentifierImpl around
    // the shared storage, secure store and serial number. Building the secure store on the first
    // call may throw, which leaves the key deriver and randomizer already set on the target.
    TargetInjector.injectDeviceIdentifier(
        target,
        SecurityModule_ProvideDeviceIdentifierFactory.provideDeviceIdentifier(
            securityModule,
            new DeviceIdentifierImpl(
                storageProvider.get(), secureStoreProvider.get(), serialNumberProvider.get())));

    TargetInjector.injectSerialNumber(target, serialNumberProvider.get());

    // A new SecureStoreManager is made on every inject, while the store keys and secure store it
    // wraps are the shared singletons.
    TargetInjector.injectSecureStoreManager(
        target, SecureStoreManager.create(storeKeysProvider.get(), secureStoreProvider.get()));

    return target;
  }

  /**
   * Builder of the {@link DaggerSecurityComponent}
   *
   */
  public static final class Builder {
    private SecurityModule securityModule;

    private Builder() {}

    public final Builder securityModule(SecurityModule securityModuleParam) {
      // Rejects null at once with a NullPointerException instead of waiting for build.
      this.securityModule = Preconditions.checkNotNull(securityModuleParam);
      return this;
    }

    public final SecurityComponent build() {
      // Throws IllegalStateException if securityModule was never set, because the module has no
      // no-argument constructor to fall back on.
      Preconditions.checkBuilderRequirement(securityModule, SecurityModule.class);
      return new DaggerSecurityComponent(securityModule);
    }
  }
}
