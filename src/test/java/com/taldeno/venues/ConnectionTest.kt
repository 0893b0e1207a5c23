/*
 * Opens the home screen signed in and drives three failures in turn. A lost network shows the top
 * banner, and a redeem job for promotion 999 shows the middle banner. A request with an expired
 * token sends the user to the PIN screen.
 */
package com.taldeno.venues

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.jobs.DoRedeemPromotionJob
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.preferences.UserPref
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConnectionTest : AppTestBase() {
    @Test
    fun offlineAndFailedResponsesShowBannersAndA401AsksForThePin() {
        signIn()
        val main = launch(MainActivity::class.java)
        fun visible(id: Int) = main.findViewById<View>(id).visibility == View.VISIBLE
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Calls onLost on every registered callback, as the system does when the active network
        // drops.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        waitFor("top banner") { visible(R.id.connectionTopContainer) }
        main.jobManager.addJobInBackground(DoRedeemPromotionJob(999))
        waitFor("middle banner") { visible(R.id.connectionMiddleContainer) }
        UserPref.authToken = "expired"
        main.jobManager.addJobInBackground(GetOffersJob())
        waitFor("PIN screen") { shadowOf(app).peekNextStartedActivity()?.component?.className == PinActivity::class.java.name }
    }
}
