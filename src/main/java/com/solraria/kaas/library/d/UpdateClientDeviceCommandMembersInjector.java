package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the field-injected repository of UpdateClientDeviceCommand after the constructor has run.
 */
public final class UpdateClientDeviceCommandMembersInjector implements MembersInjector<UpdateClientDeviceCommand> {
  private Provider<ClientDeviceRepository> clientDeviceRepository;

  @Override
  public final void injectMembers(UpdateClientDeviceCommand instance) {
    setClientDeviceRepository(instance, clientDeviceRepository.get());
  }

  /**
   * Writes the package-private field directly, so this class has to stay in the command's package.
   */
  public static void setClientDeviceRepository(
         UpdateClientDeviceCommand instance, ClientDeviceRepository clientDeviceRepository) {
    instance.clientDeviceRepository = clientDeviceRepository;
  }
}
