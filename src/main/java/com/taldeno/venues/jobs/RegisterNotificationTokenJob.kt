package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.RegisterDeviceBody

class RegisterNotificationTokenJob(private var deviceToken: String) : BaseJob(Params(BaseJob.JobPriority.MEDIUM).requireNetwork().groupBy("register-device")) {
    override fun onAdded() {
    }

    override fun onRun() {

        // The token is sent with type "GCM" and the app's venue id under the current userId, read at run
        // time.
        val response = getPeService().registerNotificationToken(
                UserPref.userId,
                RegisterDeviceBody("GCM", deviceToken, BuildConfig.venueId)
        ).execute()
        // A non-success response fails the job.
        if (!response.isSuccessful) throw Throwable()
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
