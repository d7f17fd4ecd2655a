/*
 * Sets the repository field of an existing UpdateClientDeviceUseCase. injectMembers resolves the
 * provider on each call and hands the result to the static setter, which writes the
 * package-private field directly and so has to live in the same package.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the field-injected repository of UpdateClientDeviceUseCase after the constructor has run.
 */
public final class UpdateClientDeviceUseCaseMembersInjector implements MembersInjector<UpdateClientDeviceUseCase> {
  private Provider<ClientDeviceRepository> clientDeviceRepository;

  public UpdateClientDeviceUseCaseMembersInjector(Provider<ClientDeviceRepository> clientDeviceRepository) {
    this.clientDeviceRepository = clientDeviceRepository;
  }

  @Override
  public final void injectMembers(UpdateClientDeviceUseCase instance) {
    setClientDeviceRepository(instance, clientDeviceRepository.get());
  }

  public static void setClientDeviceRepository(
         UpdateClientDeviceUseCase instance, ClientDeviceRepository clientDeviceRepository) {
    instance.clientDeviceRepository = clientDeviceRepository;
  }
}
