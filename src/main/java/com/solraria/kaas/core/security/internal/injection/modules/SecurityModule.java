/*
 * Supplies the security services to the component and picks the storage and secure store
 * implementations by the device's runtime API level. Storage, secure store, store keys, serial
 * number, key deriver and randomizer are singletons; the device identifier is passed through
 * unscoped. From API 23 the secure store is a SecureStoreApi23, with a class built by reflection
 * as the fallback; below 23 only the reflective path is used. Exceptions from that path, checked
 * ones included, are rethrown through sneakyThrow.
 */
package com.solraria.kaas.core.security.internal.injection.modules;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.solraria.kaas.core.security.services.DeviceIdentifier;
import com.solraria.kaas.core.security.services.DeviceIdentifierImpl;
import com.solraria.kaas.core.security.services.keyderivation.KeyDeriver;
import com.solraria.kaas.core.security.services.keyderivation.KeyDeriverImpl;
import com.solraria.kaas.core.security.services.random.Randomizer;
import com.solraria.kaas.core.security.services.random.RandomizerImpl;
import com.solraria.kaas.core.security.services.storage.Storage;
import com.solraria.kaas.core.security.services.storage.StorageApi23;
import com.solraria.kaas.core.security.services.storage.StorageLegacy;
import com.solraria.kaas.core.security.services.securestore.SecureStore;
import com.solraria.kaas.core.security.services.securestore.SecureStoreApi23;
import com.solraria.kaas.core.security.services.securestore.SecureStoreLoader;
import com.solraria.kaas.core.security.services.securestore.StoreKeys;
import com.solraria.kaas.core.security.core.SerialNumber;
import com.solraria.kaas.logging.Plop;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

/**
 * Module constructor class
 */
@Module
public class SecurityModule {
  
  private final Context context;
  /**
   * Only handed to StorageApi23; the branch in provideStorage reads Build.VERSION.SDK_INT, not
   * this field.
   */
  private final int sdkVersion;

  /**
   * Sets up a new Module object with the parameters.
   * @param context Application context of the module (needed to provide persistance and secure store)
   * @param sdkVersion SDK of the android version (needed to provide persistance)
   */
  public SecurityModule(Context context, int sdkVersion) {
     this.context = context;
     this.sdkVersion = sdkVersion;
  }

  @Provides
  @Singleton
  Storage provideStorage() {
      // Example: on an API 23 device this returns StorageApi23 even if sdkVersion is 21; on API 22
      // it returns StorageLegacy, which takes the context instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return new StorageApi23(sdkVersion);
      }
      return new StorageLegacy(context);
  }
  
  @Provides
  @Singleton
  SecureStore provideSecureStore() {
      try {
          if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
              try {
                // Only a GeneralSecurityException or IOException from this constructor triggers
                // the fallback; a runtime exception passes straight out.
                return new SecureStoreApi23(context);
              } catch (GeneralSecurityException | IOException e1) {
                // Log the failure and fall back to the store class resolved at runtime
                Plop.e(e1);
                try {
                    // Resolves a class through SecureStoreLoader from three computed arguments and
                    // calls its Context constructor; the cast fails if the result is not a
                    // SecureStore.
                    return (SecureStore) ((Class<?>) SecureStoreLoader.resolveClass(
                            (char) (View.MeasureSpec.getSize(0) + 30610),
                            56 - KeyEvent.getDeadChar(0, 0),
                            TextUtils.indexOf("", '0') + 1))
                            .getDeclaredConstructor(Context.class).newInstance(new Object[] {context});
                } catch (Throwable e2) {
                    // Construction by reflection wraps a constructor's own exception in
                    // InvocationTargetException, so the cause is rethrown when present to surface
                    // the real error.
                    Throwable cause = e2.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e2;
                }
              }
          }
          // Reached only below API 23, because the branch above always returns or throws; it
          // builds the store the same way with differently computed arguments.
          try {
              long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
              return (SecureStore) ((Class<?>) SecureStoreLoader.resolveClass(
                      (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 30609),
                      (ViewConfiguration.getLongPressTimeout() >> 16) + 56,
                      View.MeasureSpec.makeMeasureSpec(0, 0)))
                      .getDeclaredConstructor(Context.class).newInstance(new Object[] {context});
          } catch (Throwable e) {
              Throwable cause = e.getCause();
              if (cause != null) {
                  throw cause;
              }
              throw e;
          }
      } catch (Throwable thrown) {
          // The helper never returns. Writing throw here lets the compiler accept that the method
          // ends, and the caught throwable, checked or not, propagates unchanged.
          throw sneakyThrow(thrown);
      }
  }
  
  @Provides
  @Singleton
  StoreKeys provideStoreKeys() {
      return new StoreKeys(context);
  }

  @Provides
  @Singleton
  SerialNumber provideSerialNumber() {
      return new SerialNumber();
  }

  @Provides
  @Singleton
  KeyDeriver provideKeyDeriver(SerialNumber serialNumber) {
      return new KeyDeriverImpl(serialNumber);
  }

  @Provides
  @Singleton
  Randomizer provideRandomizer(SerialNumber serialNumber) {
      return new RandomizerImpl(serialNumber);
  }

  /**
   * Unscoped, so the component receives whatever impl it passes in, each time it asks.
   */
  @Provides
  DeviceIdentifier provideDeviceIdentifier(DeviceIdentifierImpl deviceIdentifierImpl) {
      return deviceIdentifierImpl;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site and the cast is erased, so no check
      // happens and any throwable leaves as it is.
      throw (T) thrown;
  }
}
