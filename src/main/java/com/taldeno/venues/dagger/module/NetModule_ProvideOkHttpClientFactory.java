/*
 * Produces the OkHttpClient with the auth interceptor by calling NetModule.provideOkHttpClient on
 * each get.
 */
package com.taldeno.venues.dagger.module;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

/**
 * Written by hand in the form Dagger generates.
 */
public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  public NetModule_ProvideOkHttpClientFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Builds a fresh client on every call. Sharing one client relies on the caller keeping the
    // first result.
    return module.provideOkHttpClient();
  }

  public static NetModule_ProvideOkHttpClientFactory create(NetModule module) {
    return new NetModule_ProvideOkHttpClientFactory(module);
  }
}
