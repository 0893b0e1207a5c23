/*
 * Checks job rules in three cases. A new day before eight does not ask for the PIN. Failed
 * responses throw and leave stored data untouched. Two redeem jobs with the same id both queue
 * while offline.
 */
package com.taldeno.venues

import android.net.ConnectivityManager
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.fragments.HomeRVFragment
import com.taldeno.venues.jobs.BaseJob
import com.taldeno.venues.jobs.DoRedeemOfferJob
import com.taldeno.venues.jobs.DoRedeemPromotionJob
import com.taldeno.venues.jobs.GetGeofencesJob
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.jobs.GetVenueConfigJob
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.Geofence
import com.taldeno.venues.storage.Offers
import io.realm.Realm
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class JobRulesTest : AppTestBase() {
    /**
     * Injects dependencies into a job so that onRun can be called directly on the test thread.
     */
    private fun <T : BaseJob> T.injected() = apply { App.activityComponent.inject(this) }

    @Test
    fun aNewDayBeforeEightDoesNotAskForThePin() {
        val zone = TimeZone.getDefault()
        val sevenFiftyNine = (7 * 60 + 59) * 60_000L
        // Shifts the default zone so the local clock reads 07:59. The offset is 07:59 minus the
        // UTC time of day; at 10:00 UTC that is 28,740,000 - 36,000,000 = -7,260,000 ms. The
        // default zone is restored in finally, so other tests keep their zone.
        TimeZone.setDefault(SimpleTimeZone((sevenFiftyNine - System.currentTimeMillis() % 86_400_000).toInt(), "07:59"))
        try {
            signIn()
            PinEntryPref.dayStringKey = "01/01/2000"
            launch(MainActivity::class.java)
            // No PIN screen starts, and the old day key stays while the user still counts as
            // logged in today.
            assertNull(shadowOf(app).peekNextStartedActivity())
            assertEquals(true to "01/01/2000", PinEntryPref.hasLoggedInToday to PinEntryPref.dayStringKey)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun failedResponsesThrowAndKeepTheStore() {
        signIn()
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            r.createObject(Offers::class.java, 999L).redeemed = false
            r.createObject(Geofence::class.java, "Home").latitude = 1.0
        }
        // The three failing jobs must throw. The geofence job with no geofences on the server must
        // not throw. Afterwards the offer, the config preferences and the geofence keep their
        // earlier values.
        assertThrows(Throwable::class.java) { DoRedeemOfferJob(999).injected().onRun() }
        UserPref.authToken = "expired"
        assertThrows(Throwable::class.java) { GetOffersJob().injected().onRun() }
        UserPref.userId = "user-9"
        assertThrows(Throwable::class.java) { GetVenueConfigJob().injected().onRun() }
        synchronized(server) { server.state().remove("geofences") }
        GetGeofencesJob().injected().onRun()
        assertEquals(listOf(999L to false), realm.where(Offers::class.java).findAll().map { it.playerOfferId to it.redeemed })
        assertEquals(0 to "STATUS POINTS", VenueConfigPref.minimumBuildCode to VenueConfigPref.statusPointsText)
        assertEquals(listOf("Home" to 1.0), realm.where(Geofence::class.java).findAll().map { it.name to it.latitude })
    }

    @Test
    fun aPromotionAndAnOfferWithTheSameIdBothWaitForTheNetwork() {
        signIn()
        // With no active network, the jobs wait instead of running.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val jobs = HomeRVFragment().apply { App.activityComponent.inject(this) }.jobManager
        var queued = 0
        // Jobs are added from a worker thread that is then joined, so the count is read after both
        // adds.
        thread {
            jobs.addJob(DoRedeemOfferJob(301))
            jobs.addJob(DoRedeemPromotionJob(301))
            queued = jobs.count()
        }.join()
        assertEquals(2, queued)
    }
}
