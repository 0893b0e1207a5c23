/*
 * Static setters that fill BaseJob's two injected fields, peService and jobManager, on a given
 * instance; the private constructor means the class is never instantiated.
 */
package com.taldeno.venues.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

/**
 * Written by hand in the form Dagger generates.
 */
public final class BaseJob_MembersInjector {
  private BaseJob_MembersInjector() {
  }

  public static void injectPeService(BaseJob instance, PEService peService) {
    instance.peService = peService;
  }

  public static void injectJobManager(BaseJob instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }
}
