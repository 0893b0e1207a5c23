/*
 * Static setters that assign SplashActivity's two lateinit injected properties through their
 * backing fields.
 */
package com.taldeno.venues.activities.signup;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

/**
 * Written by hand in the form Dagger generates.
 */
public final class SplashActivity_MembersInjector {
  private SplashActivity_MembersInjector() {
  }

  public static void injectPeService(SplashActivity instance, PEService peService) {
    instance.peService = peService;
  }

  public static void injectJobManager(SplashActivity instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }
}
