package com.taldeno.venues.bootservice;

import com.birbit.android.jobqueue.JobManager;

/**
 * Written by hand in the form Dagger generates.
 */
public final class GPSService_MembersInjector {
  private GPSService_MembersInjector() {
  }

  public static void injectJobManager(GPSService instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }
}
