/*
 * Static setters that fill the two injected fields of a BaseActivity by writing the public fields
 * directly.
 */
package com.taldeno.venues.activities;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

/**
 * Written by hand in the form Dagger generates.
 */
public final class BaseActivity_MembersInjector {
  private BaseActivity_MembersInjector() {
  }

  public static void injectJobManager(BaseActivity instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }

  public static void injectPeService(BaseActivity instance, PEService peService) {
    instance.peService = peService;
  }
}
