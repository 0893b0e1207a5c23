/*
 * Provides the single JobManager, configured with the Application as its context.
 */
package com.taldeno.venues.dagger.module

import android.app.Application
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.taldeno.venues.App
import com.taldeno.venues.jobs.BaseJob
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class JobModule {

    /**
     * Every BaseJob added to the manager is injected before it runs.
     */
    @Provides
    @Singleton
    fun jobManager(application: Application): JobManager {
        // Runs 1 to 3 consumer threads, adding consumers as pending jobs grow at about 3 jobs per
        // consumer. Idle consumers beyond the minimum stop after 120 seconds.
        val configuration = Configuration.Builder(application)
            .minConsumerCount(1)
            .maxConsumerCount(3)
            .loadFactor(3)
            .consumerKeepAlive(120)
            .injector { job -> if (job is BaseJob) App.activityComponent.inject(job) }
            .build()
        return JobManager(configuration)
    }
}
