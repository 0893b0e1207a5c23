/*
 * Changes the server's venue config and theme, then checks that the app follows them. The PIN
 * screen must show the venue's helper text, and the main screen must show an upgrade button once
 * the minimum build code is 110. VenueConfigPref must hold the new values, and the network banner
 * must show the theme's texts.
 */
package com.taldeno.venues

import android.content.Intent
import android.widget.TextView
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.preferences.VenueConfigPref
import org.junit.Assert.assertEquals
import org.junit.Test

class VenueConfigTest : AppTestBase() {
    @Test
    fun configAndThemeFollowTheServer() {
        // Holds the server's monitor across all three edits, so any server code that locks the
        // same object sees them together.
        synchronized(server) {
            server.state().getAsJsonObject("venueConfig").addProperty("androidMinBuildCode", 110)
            server.state().getAsJsonObject("venueConfig").addProperty("appBannerUpdateIntervalSecs", 30)
            server.state().getAsJsonObject("theme").getAsJsonObject("networkConnectionConfig")
                .addProperty("middleBannerDuration", 2500)
        }
        signIn()
        val pin = launch(PinActivity::class.java, Intent(app, PinActivity::class.java).putExtra("101", false))
        waitFor("login text") {
            pin.findViewById<TextView>(R.id.loginHelperText).text.toString() ==
                "Your PIN is your kiosk PIN.\nForgot it? Ask at reception."
        }
        val main = launch(MainActivity::class.java)
        // Waits until the upgrade button appears in the main screen's window.
        waitFor("upgrade dialog") { main.window.decorView.findViewById<TextView>(R.id.appUpgradeBtn) != null }
        with(VenueConfigPref) {
            // Covers both edited config values and the edited banner duration, which is read back
            // as a Long (2500L), among other stored fields.
            assertEquals(listOf(110, 30, "Status points", "Points to spend", "DARK", true, 2500L),
                listOf(minimumBuildCode, appBannerUpdateIntervalSecs, statusPointsText, availablePointsSpendText,
                    membershipCardTheme, enableBiometrics, middleBannerDuration))
        }
        assertEquals(listOf("No internet connection", "You're offline", "Check your connection and try again."),
            listOf(R.id.topBannerMessage, R.id.networkConfigHeader, R.id.networkConfigMessage)
                .map { main.findViewById<TextView>(it).text.toString() })
    }
}
