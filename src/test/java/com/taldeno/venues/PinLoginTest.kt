/*
 * Tests the PIN screen in two cases. In the first, a member who has not logged in today enters a
 * wrong PIN and then the right one. In the second, the main screen sends the member back to the
 * PIN screen on a new day, depending on the local hour. The second test fixes the hour by changing
 * the JVM's default time zone. The zone read at construction is put back after each test, so later
 * tests run in the host's zone.
 */
package com.taldeno.venues

import android.content.Intent
import android.view.View
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.SimpleTimeZone
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_pin.pinCodeEntryView
import kotlinx.android.synthetic.main.activity_pin.rlPinView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PinLoginTest : AppTestBase() {
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun rightPinLogsInAndWrongPinClearsEntry() {
        signIn(loggedInToday = false)
        // Extra "101" is false here, as in the launcher's route for a member who is signed up but
        // not logged in today. The sign-up flow in SignUpTest sets it to true.
        val pin = launch(PinActivity::class.java, Intent(app, PinActivity::class.java).putExtra("101", false))
        type(pin, "9999")
        waitFor("wrong PIN") { ShadowToast.getTextOfLatestToast() == "Incorrect PIN , Please try again" }
        // A wrong PIN empties the entry, keeps the PIN view visible and starts no other screen.
        assertEquals("", pin.pinCodeEntryView.text.toString())
        assertEquals(View.VISIBLE, pin.rlPinView.visibility)
        assertNull(shadowOf(app).peekNextStartedActivity())
        type(pin, "1234")
        waitFor("main screen") { shadowOf(app).peekNextStartedActivity() != null }
        nextStarted(MainActivity::class.java)
        // The right PIN marks today as logged in and stores the server's token for the member
        // along with the member's fields.
        assertTrue(PinEntryPref.hasLoggedInToday)
        assertEquals(server.tokenFor("user-1"), UserPref.authToken)
        assertEquals(listOf("20001", "Alice", "Gold", "1234"), with(UserPref) {
            listOf(cmsplayerId, firstName, nextTierLevelText, biometricsUserPinCode)
        })
        assertEquals(12.5f, UserPref.currentPointBalanceDollars)
    }

    /** A zone in which the local hour is now [hour]. */
    private fun zoneAt(hour: Int) =
        SimpleTimeZone(((hour - ZonedDateTime.now(ZoneOffset.UTC).hour + 36) % 24 - 12) * 3_600_000, "test")

    @Test
    fun newDayOnMainScreenAsksForPinFromEightOClock() {
        signIn()
        // The loop runs two cases: at 3 o'clock local time the main screen must not ask for the
        // PIN, and at 12 o'clock it must.
        for ((hour, asks) in listOf(3 to false, 12 to true)) {
            // zoneAt sets the offset to ((hour − UTC hour + 36) % 24 − 12) hours. For example,
            // zoneAt(12) when the UTC hour is 5 gives (43 % 24) − 12 = 7, so the zone is UTC+7 and
            // the local time there is 12. The +36 keeps the left operand positive, and the offset
            // always falls between −12 and +11 hours.
            TimeZone.setDefault(zoneAt(hour))
            // A long-past stored day, so each launch meets a new day.
            PinEntryPref.dayStringKey = "01/01/2000"
            launch(MainActivity::class.java)
            // Drains every started intent, which leaves the next pass of the loop starting empty,
            // and then keeps only PinActivity starts.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
                .filter { it.component?.className == PinActivity::class.java.name }
            assertEquals(asks, started.isNotEmpty())
            // When the screen asks for the PIN, it clears today's login and writes a new day key.
            // When it does not ask, the old key stays and the member stays logged in.
            assertEquals(!asks, PinEntryPref.hasLoggedInToday)
            assertEquals(asks, PinEntryPref.dayStringKey != "01/01/2000")
            // The PIN screen opens in login mode, with extra "101" false.
            if (asks) assertFalse(started[0].getBooleanExtra("101", true))
        }
    }
}
