/*
 * Joins the app, network and job modules in a singleton-scoped component, so everything it injects
 * shares one JobManager and one PEService. Each inject method fills the @Inject fields of a single
 * type. Subclasses of BaseActivity are filled through its overload.
 */
package com.taldeno.venues.dagger.component;

import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.BaseActivity;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.activities.signup.SplashActivity;
import com.taldeno.venues.bootservice.GPSService;
import com.taldeno.venues.dagger.module.AppModule;
import com.taldeno.venues.dagger.module.JobModule;
import com.taldeno.venues.dagger.module.NetModule;
import com.taldeno.venues.fragments.HomeRVFragment;
import com.taldeno.venues.jobs.BaseJob;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Implemented by the checked-in DaggerActivityComponent.
 */
@Singleton
@Component(modules = {AppModule.class, NetModule.class, JobModule.class})
public interface ActivityComponent {
    void inject(BaseActivity activity);

    void inject(SplashActivity splashActivity);

    void inject(PinActivity pinActivity);

    void inject(AboutActivity aboutActivity);

    void inject(HomeRVFragment homeRVFragment);

    // Called by the JobManager's injector before each BaseJob runs.
    void inject(BaseJob baseJob);

    void inject(GPSService gpsService);
}
