/*
 * Reports an app open or close to the server together with device and build details. Any other
 * state, or a non-success status, ends the run by throwing a Throwable.
 */
package com.taldeno.venues.jobs

import android.os.Build
import com.birbit.android.jobqueue.Params
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.request.RegisterAppStateBody

class RegisterAppStateJob(private var appState: String) : BaseJob(Params(BaseJob.JobPriority.MEDIUM).requireNetwork().groupBy("register-app-state")) {
    override fun onAdded() {
    }

    override fun onRun() {
        println("ZZ app register state job running")

        if (appState != "APP_OPEN" && appState != "APP_CLOSE") throw Throwable()
        // The timestamp is taken when the job runs, not when it was queued. A run delayed by
        // missing network therefore reports the later time.
        val body = RegisterAppStateBody(
            BuildConfig.venueId,
            appState,
            "5.12.6.samplelounge",
            "Sample Lounge",
            Build.BRAND,
            Build.MODEL,
            "Android",
            "Android " + Build.VERSION.RELEASE,
            System.currentTimeMillis()
        )
        // Signed-out users are reported under the fixed id LOGGED_OUT instead of a user id.
        val response = if (UserPref.isSignedUp) {
            getPeService().registerAppState(UserPref.userId, body).execute()
        } else {
            getPeService().registerAppState("LOGGED_OUT", body).execute()
        }
        if (!response.isSuccessful) throw Throwable()

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
