package com.taldeno.venues.fragments;

import com.birbit.android.jobqueue.JobManager;

/**
 * Written by hand in the form Dagger generates.
 */
public final class HomeRVFragment_MembersInjector {
  private HomeRVFragment_MembersInjector() {
  }

  public static void injectJobManager(HomeRVFragment instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }
}
