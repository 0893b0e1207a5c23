/*
 * Builds a JobManager by getting the application from its provider and passing it to
 * JobModule.jobManager. Each get builds a new manager, so sharing one instance depends on the
 * caller keeping the first result.
 */
package com.taldeno.venues.dagger.module;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Written by hand in the form Dagger generates.
 */
public final class JobModule_JobManagerFactory implements Factory<JobManager> {
  private final JobModule module;

  private final Provider<Application> applicationProvider;

  public JobModule_JobManagerFactory(JobModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public JobManager get() {
    // The provider is read at each get rather than at construction, so the application is resolved
    // only when a manager is requested.
    return module.jobManager(applicationProvider.get());
  }

  public static JobModule_JobManagerFactory create(JobModule module,
      Provider<Application> applicationProvider) {
    return new JobModule_JobManagerFactory(module, applicationProvider);
  }
}
