/*
 * Each start command queues a GetGeofencesJob on the shared JobManager, which is injected when the
 * service is created.
 */
package com.taldeno.venues.bootservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.birbit.android.jobqueue.JobManager
import com.taldeno.venues.App
import com.taldeno.venues.jobs.GetGeofencesJob
import javax.inject.Inject

/**
 * Started by MainActivity once location is granted; refreshes the venue's geofences.
 */
class GPSService : Service() {

    @Inject
    lateinit var jobManager: JobManager

    override fun onCreate() {
        super.onCreate()
        App.activityComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        jobManager.addJobInBackground(GetGeofencesJob())
        // After the process is killed, the system recreates the service with a null intent, and
        // each restart queues another job.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
