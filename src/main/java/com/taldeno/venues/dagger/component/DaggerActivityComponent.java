/*
 * Builds the object graph that supplies a JobManager and a PEService to activities, a fragment,
 * jobs and a GPS service. A Builder collects the three modules, and ActivityComponentImpl links
 * each module's factories into memoizing providers. As a result, every inject call on one
 * component receives the same JobManager and the same PEService. Each inject method forwards to a
 * private helper that reads those providers and writes the values into the target through its
 * members-injector class. An AppModule must be supplied before build() can succeed.
 */
package com.taldeno.venues.dagger.component;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.BaseActivity;
import com.taldeno.venues.activities.BaseActivity_MembersInjector;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.activities.signup.SplashActivity;
import com.taldeno.venues.activities.signup.SplashActivity_MembersInjector;
import com.taldeno.venues.bootservice.GPSService;
import com.taldeno.venues.bootservice.GPSService_MembersInjector;
import com.taldeno.venues.dagger.module.AppModule;
import com.taldeno.venues.dagger.module.AppModule_ProvideApplicationFactory;
import com.taldeno.venues.dagger.module.JobModule;
import com.taldeno.venues.dagger.module.JobModule_JobManagerFactory;
import com.taldeno.venues.dagger.module.NetModule;
import com.taldeno.venues.dagger.module.NetModule_ProvideOkHttpClientFactory;
import com.taldeno.venues.dagger.module.NetModule_ProvidePEServiceFactory;
import com.taldeno.venues.dagger.module.NetModule_ProvideRetrofitFactory;
import com.taldeno.venues.fragments.HomeRVFragment;
import com.taldeno.venues.fragments.HomeRVFragment_MembersInjector;
import com.taldeno.venues.jobs.BaseJob;
import com.taldeno.venues.jobs.BaseJob_MembersInjector;
import com.taldeno.venues.rest.PEService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holder class with a private constructor; builder() is the only way to obtain a component.
 */
public final class DaggerActivityComponent {
  private DaggerActivityComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  private static final class ActivityComponentImpl implements ActivityComponent {
    private final ActivityComponentImpl activityComponentImpl = this;

    private Provider<Application> provideApplicationProvider;

    private Provider<JobManager> jobManagerProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    private Provider<PEService> providePEServiceProvider;

    /**
     * The constructor links all providers before returning, so inject calls can never see an
     * unassigned provider field.
     */
    private ActivityComponentImpl(AppModule appModuleParam, NetModule netModuleParam,
        JobModule jobModuleParam) {

      initialize(appModuleParam, netModuleParam, jobModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppModule appModuleParam, final NetModule netModuleParam,
        final JobModule jobModuleParam) {
      // DoubleCheck.provider wraps a factory so the first get() creates the object and later calls
      // return that same instance. Assignment order matters: each provider passed as an argument
      // must already be set, so moving a line above the one it depends on would pass null.
      this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam));
      // The JobManager factory takes the application provider assigned just above.
      this.jobManagerProvider = DoubleCheck.provider(JobModule_JobManagerFactory.create(jobModuleParam, provideApplicationProvider));
      this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(netModuleParam));
      this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(netModuleParam, provideOkHttpClientProvider));
      // This completes the chain OkHttpClient to Retrofit to PEService; nothing in it is created
      // until an injection first asks for the PEService.
      this.providePEServiceProvider = DoubleCheck.provider(NetModule_ProvidePEServiceFactory.create(netModuleParam, provideRetrofitProvider));
    }

    @Override
    public void inject(BaseActivity activity) {
      injectBaseActivity(activity);
    }

    @Override
    public void inject(SplashActivity splashActivity) {
      injectSplashActivity(splashActivity);
    }

    @Override
    public void inject(PinActivity pinActivity) {
      injectPinActivity(pinActivity);
    }

    @Override
    public void inject(AboutActivity aboutActivity) {
      injectAboutActivity(aboutActivity);
    }

    @Override
    public void inject(HomeRVFragment homeRVFragment) {
      injectHomeRVFragment(homeRVFragment);
    }

    @Override
    public void inject(BaseJob baseJob) {
      injectBaseJob(baseJob);
    }

    @Override
    public void inject(GPSService gpsService) {
      injectGPSService(gpsService);
    }

    /**
     * The job manager and the service are both fetched from the shared providers, so repeated
     * injections reuse the instances created first.
     */
    private BaseActivity injectBaseActivity(BaseActivity instance) {
      BaseActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      BaseActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
      return instance;
    }

    private SplashActivity injectSplashActivity(SplashActivity instance) {
      SplashActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
      SplashActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      return instance;
    }

    /**
     * PinActivity and AboutActivity go through BaseActivity's injector, so they receive only the
     * two fields declared there.
     */
    private PinActivity injectPinActivity(PinActivity instance) {
      BaseActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      BaseActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
      return instance;
    }

    private AboutActivity injectAboutActivity(AboutActivity instance) {
      BaseActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      BaseActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
      return instance;
    }

    /**
     * Only the JobManager is read here, so injecting this fragment does not create the
     * OkHttpClient, Retrofit or PEService.
     */
    private HomeRVFragment injectHomeRVFragment(HomeRVFragment instance) {
      HomeRVFragment_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      return instance;
    }

    private BaseJob injectBaseJob(BaseJob instance) {
      BaseJob_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
      BaseJob_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      return instance;
    }

    /**
     * As with the fragment, only the JobManager is injected, so this path leaves the network
     * providers untouched.
     */
    private GPSService injectGPSService(GPSService instance) {
      GPSService_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
      return instance;
    }
  }

  /**
   * Each setter rejects a null module with a NullPointerException and returns the builder so calls
   * can be chained.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetModule netModule;

    private JobModule jobModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder jobModule(JobModule jobModule) {
      this.jobModule = Preconditions.checkNotNull(jobModule);
      return this;
    }

    /**
     * Only appModule is required; a missing netModule or jobModule is replaced by a new
     * no-argument instance before the component is constructed.
     */
    public ActivityComponent build() {
      // Throws if appModule() was never called, naming AppModule in the error.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      if (jobModule == null) {
        this.jobModule = new JobModule();
      }
      return new ActivityComponentImpl(appModule, netModule, jobModule);
    }
  }
}
