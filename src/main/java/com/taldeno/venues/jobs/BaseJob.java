package com.taldeno.venues.jobs;

import androidx.annotation.NonNull;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.taldeno.venues.rest.PEService;

import javax.inject.Inject;

/**
 * The JobManager injects each job before it runs. A job that throws is retried up to three runs
 * in all, with an exponential back-off starting at one second.
 */
public abstract class BaseJob extends Job {

    public static class JobPriority {
        public static final int LOW = 0;
        public static final int MEDIUM = 500;
        public static final int HIGH = 1000;
    }

    @Inject
    public transient PEService peService;

    @Inject
    public transient JobManager jobManager;

    public BaseJob(Params params) {
        super(params);
    }

    public PEService getPeService() {
        return peService;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }
}
