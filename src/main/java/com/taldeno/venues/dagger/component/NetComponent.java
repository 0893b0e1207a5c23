package com.taldeno.venues.dagger.component;

import com.taldeno.venues.dagger.module.NetModule;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Declares no bindings; implemented by the checked-in DaggerNetComponent.
 */
@Singleton
@Component(modules = {NetModule.class})
public interface NetComponent {
}
