/*
 * Checks two location paths on the main screen: when the location permission prompt may show, and
 * what follows once both location permissions are granted. The first test launches MainActivity
 * three times with different stored preferences and expects a dialog on the last launch only; it
 * then checks that declining the dialog stores a new ask time. The second test takes the service
 * that MainActivity starts, runs that service, and reads the geofences it writes to Realm.
 */
package com.taldeno.venues

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.DialogInterface
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.bootservice.GPSService
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Geofence
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LocationTest : AppTestBase() {
    /**
     * Takes MainActivity through setup and then delivers window focus. It returns the activity so
     * that shown dialogs can be matched to the launch that owns them.
     */
    private fun launchFocused() = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()

    /**
     * Follows the dialog's context down through ContextWrapper base contexts until it reaches an
     * Activity, because a dialog's context can wrap its activity. first throws if the chain holds
     * no Activity.
     */
    private fun owner(dialog: Dialog) = generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.first { it is Activity }

    @Test
    fun promptFollowsPermanentDenialAndThreeDayCoolDown() {
        signIn()
        // Three days in milliseconds: 3 × 86,400,000 = 259,200,000.
        val threeDays = 3 * 86_400_000L
        // With the permission marked as permanently denied, this launch must show no prompt.
        UserPref.geoPermissionPermaDenied = true
        launchFocused()
        UserPref.geoPermissionPermaDenied = false
        // Last asked one minute less than three days ago, so the cool-down has not passed and this
        // launch must show nothing either.
        UserPref.geoPermissionLastAskedMillis = System.currentTimeMillis() - threeDays + 60_000
        launchFocused()
        // Last asked one minute more than three days ago, so the cool-down is over.
        UserPref.geoPermissionLastAskedMillis = System.currentTimeMillis() - threeDays - 60_000
        val due = launchFocused()
        waitFor("prompt on the last screen") { ShadowDialog.getShownDialogs().any { owner(it) === due } }
        // Only the third launch owns a shown dialog; the first two launches added none.
        assertEquals(listOf(due), ShadowDialog.getShownDialogs().map { owner(it) })
        val asked = System.currentTimeMillis()
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Declining still counts as asking, so the stored time must be at or after the click.
        waitFor("ask time stored") { UserPref.geoPermissionLastAskedMillis >= asked }
    }

    @Test
    fun grantedLocationStartsGpsServiceThatStoresGeofences() {
        signIn()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        launch(MainActivity::class.java)
        val intent = shadowOf(app).nextStartedService
        assertEquals(GPSService::class.java.name, intent.component!!.className)
        // Runs the captured intent through the service lifecycle: create, then onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(GPSService::class.java, intent).create().startCommand(0, 1)
        // The query result is a live Realm result, so the wait below sees its size change as the
        // service writes.
        val stored = Realm.getDefaultInstance().where(Geofence::class.java).findAll()
        waitFor("geofences") { stored.size == 2 }
        // Compared as a name-to-[latitude, longitude] map, so the order in which geofences are
        // stored does not matter.
        assertEquals(mapOf("Club Parkview" to listOf(-33.8688, 151.2093), "Parkview Car Park" to listOf(-33.8702, 151.2121)),
            stored.associate { it.name to listOf(it.latitude, it.longitude) })
    }
}
