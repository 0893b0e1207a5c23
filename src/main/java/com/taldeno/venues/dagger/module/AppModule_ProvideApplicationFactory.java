/*
 * Returns the module's Application on each get. create is a static shortcut for the constructor.
 */
package com.taldeno.venues.dagger.module;

import android.app.Application;

import dagger.internal.Factory;

/**
 * Written by hand in the form Dagger generates.
 */
public final class AppModule_ProvideApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public AppModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    // Nothing is cached here: each get calls the module again.
    return module.provideApplication();
  }

  public static AppModule_ProvideApplicationFactory create(AppModule module) {
    return new AppModule_ProvideApplicationFactory(module);
  }
}
