/*
 * Dagger builds this component from KAASLibraryModule in singleton scope; it hands out the BLE
 * client, REST API and authentication flag, and fills the @Inject members of a KAAS.
 */
package com.solraria.kaas.library.internal.di.component;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.di.module.KAASLibraryModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {KAASLibraryModule.class})
public interface KAASLibraryComponent {

    KaasBleClient getKaasBleClient();

    boolean isUserAuthenticationEnabled();

    RestApi getRestApi();

    void inject(KAAS service);
}
