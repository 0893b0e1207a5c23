/*
 * Sets up Kotpref, Realm and the dependency component when the process starts, and exposes the
 * instance and the component through companion fields for code that is not injected. Lifecycle
 * callbacks count the started activities. The first start queues a RegisterAppStateJob with
 * APP_OPEN, and the last stop queues one with APP_CLOSE, each on the JobManager of the activity
 * involved.
 */
package com.taldeno.venues

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.chibatching.kotpref.Kotpref
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.signup.SplashActivity
import com.taldeno.venues.dagger.component.ActivityComponent
import com.taldeno.venues.dagger.component.DaggerActivityComponent
import com.taldeno.venues.dagger.module.AppModule
import com.taldeno.venues.jobs.RegisterAppStateJob
import io.realm.Realm

class App : Application() {

    /**
     * Both fields are lateinit and set in onCreate, so reading either one before the Application
     * is created throws.
     */
    companion object {
        lateinit var get: App
        lateinit var activityComponent: ActivityComponent
    }

    /**
     * Activities between onStart and onStop; the app is in the foreground while this is above 0.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        get = this
        Kotpref.init(this)
        Realm.init(this)
        // Built after Kotpref and Realm are ready. BaseActivity, SplashActivity, GPSService and
        // every BaseJob are injected through this field.
        activityComponent = DaggerActivityComponent.builder().appModule(AppModule(this)).build()

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // When a new activity starts before the previous one stops, the count goes 1 → 2 →
                // 1, so no APP_CLOSE is sent between screens.
                startedActivities++
                if (startedActivities == 1) registerAppState(activity, "APP_OPEN")
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                if (startedActivities == 0) registerAppState(activity, "APP_CLOSE")
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Every activity of the app is a BaseActivity or the SplashActivity, and both hold the
     * component's single JobManager once created.
     */
    private fun registerAppState(activity: Activity, appState: String) {
        // For any other activity type, or one whose field is still null, this yields null and no
        // job is queued.
        val jobManager = (activity as? BaseActivity)?.jobManager ?: (activity as? SplashActivity)?.jobManager
        jobManager?.addJobInBackground(RegisterAppStateJob(appState))
    }

    fun logUser(userId: String) {
        Log.i("App", "Signed-in user: $userId")
    }
}
