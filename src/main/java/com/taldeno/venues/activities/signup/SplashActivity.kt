/*
 * Injects its fields and records the screen size in UserPref. After Config.SPLASH_SCREEN_LENGTH on
 * the main looper, it opens exactly one next screen and finishes itself. Sign-up status is checked
 * first, then whether the user has logged in today.
 */
package com.taldeno.venues.activities.signup

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.birbit.android.jobqueue.JobManager
import com.taldeno.venues.App
import com.taldeno.venues.Config
import com.taldeno.venues.R
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.rest.PEService
import javax.inject.Inject

/**
 * The launcher: shows the splash, then routes to sign-up, the main screen or the PIN screen.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Injected here because this activity does not extend BaseActivity. App reads jobManager to
     * queue APP_OPEN when the splash is the first activity started.
     */
    @Inject
    lateinit var peService: PEService

    @Inject
    lateinit var jobManager: JobManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.activityComponent.inject(this)
        setContentView(R.layout.activity_splash)

        // Read later for image sizing; for example, the attractor thumbnails are resized to this
        // width.
        UserPref.deviceWidth = resources.displayMetrics.widthPixels
        UserPref.deviceHeight = resources.displayMetrics.heightPixels

        Handler(Looper.getMainLooper()).postDelayed({
            // A user who has not signed up goes to sign-up whatever hasLoggedInToday says.
            val intent = when {
                !UserPref.isSignedUp -> Intent(this, PhoneSignUpActivity::class.java)
                PinEntryPref.hasLoggedInToday -> Intent(this, MainActivity::class.java)
                // Sign-up mode off: the PIN screen logs in rather than completing a sign-up.
                else -> Intent(this, PinActivity::class.java).putExtra(PhoneSignUpActivity.SIGN_UP_MODE_KEY, false)
            }
            startActivity(intent)
            // Removes the splash from the back stack, so Back from the next screen does not return
            // here.
            finish()
        }, Config.SPLASH_SCREEN_LENGTH)
    }
}
