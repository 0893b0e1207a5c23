/*
 * Creates PEService from the Retrofit its provider supplies, the last step of the chain client →
 * Retrofit → service.
 */
package com.taldeno.venues.dagger.module;

import com.taldeno.venues.rest.PEService;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Written by hand in the form Dagger generates.
 */
public final class NetModule_ProvidePEServiceFactory implements Factory<PEService> {
  private final NetModule module;

  /**
   * Holding a provider means constructing this factory builds no Retrofit. One is fetched only
   * when a service is requested.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvidePEServiceFactory(NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PEService get() {
    // Each get asks for a Retrofit and creates a new service proxy from it.
    return module.providePEService(retrofitProvider.get());
  }

  public static NetModule_ProvidePEServiceFactory create(NetModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvidePEServiceFactory(module, retrofitProvider);
  }
}
