/*
 * Covers when the PIN screen's BIO key appears and what each biometric outcome leads to. Each
 * check relaunches PinActivity through bioShows, after venueEnables has set the biometrics flag
 * both in the server's theme and in VenueConfigPref. The shadow biometric manager and prompt then
 * supply the device's answers. Success must open MainActivity exactly once.
 */
package com.taldeno.venues

import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.view.View
import com.google.gson.JsonObject
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import kotlinx.android.synthetic.main.activity_pin.numberKeyboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

class BiometricLoginTest : AppTestBase() {
    /**
     * Holds the PIN screen last opened by bioShows, so a test can press its keys.
     */
    private var pin: PinActivity? = null

    /** Opens the PIN screen and tells whether its left key "BIO" shows. */
    private fun bioShows(signUp: Boolean = false): Boolean {
        val intent = Intent(app, PinActivity::class.java).putExtra("101", signUp).putExtra("102", "123456")
        pin = launch(PinActivity::class.java, intent)
        return keyFor(pin!!.numberKeyboard, "BIO")!!.visibility == View.VISIBLE
    }

    private fun venueEnables(on: Boolean) {
        // The server's state is changed under its lock because the server thread reads the same
        // object. The preference is set too, so the flag holds whether or not a theme fetch runs
        // first.
        synchronized(server) {
            (server.state()["theme"] as JsonObject)["venueAppFeatures"].asJsonObject.addProperty("enableBiometrics", on)
        }
        VenueConfigPref.enableBiometrics = on
    }

    private fun mainScreenOpens() {
        waitFor("main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun bioKeyShowsOnlyWhenVenueEnablesItAndPinIsStoredThenOptsIn() {
        signIn(loggedInToday = false)
        UserPref.biometricsUserPinCode = "1234"
        venueEnables(false)
        assertFalse(bioShows())
        // Lets the first screen's theme work finish before the flag flips, so a late write cannot
        // undo the change.
        waitFor("venue theme") { VenueConfigPref.topBannerMessage == "No internet connection" }
        venueEnables(true)
        assertTrue(bioShows())
        // A sign-up launch hides the key even with the venue flag on and a PIN stored.
        assertFalse(bioShows(signUp = true))
        UserPref.biometricsUserPinCode = ""
        assertFalse(bioShows())
        UserPref.biometricsUserPinCode = "1234"
        assertTrue(bioShows())
        keyFor(pin!!.numberKeyboard, "BIO")!!.performClick()
        // Accepting the dialog raised by the BIO key leads to the system prompt and, after
        // success, to didOptInBiometrics being set.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        mainScreenOpens()
        assertTrue(UserPref.didOptInBiometrics)
    }

    @Test
    fun eachBiometricAnswerGetsItsMessageOrPrompt() {
        signIn("user-1", loggedInToday = false)
        val signInToken = UserPref.authToken
        venueEnables(true)
        UserPref.biometricsUserPinCode = "1234"
        UserPref.didOptInBiometrics = true
        val manager: ShadowBiometricManager = Shadow.extract(app.getSystemService(BiometricManager::class.java))
        // With no biometrics enrolled, the key still shows but a setup message is posted.
        manager.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        assertTrue(bioShows())
        assertEquals("Please setup your biometric login on your Android Phone, before trying to use it within this application.",
            ShadowToast.getTextOfLatestToast())
        manager.setAuthenticatorType(0)
        // With no error type and canAuthenticate false, the key hides and the unsupported-device
        // message shows.
        manager.setCanAuthenticate(false)
        assertFalse(bioShows())
        assertEquals("This Android device does not support Biometric Login.", ShadowToast.getTextOfLatestToast())
        manager.setCanAuthenticate(true)
        assertTrue(bioShows())
        // A user who has already opted in gets the prompt without tapping BIO.
        waitFor("biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.failCurrentSessionOnce()
        waitFor("failure message") { ShadowToast.getTextOfLatestToast() == "Biometric Login Error.. Please try again" }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        mainScreenOpens()
        // A successful biometric login replaces the token that signIn issued.
        assertNotEquals(signInToken, UserPref.authToken)
        // Runs one real second of looper time, so a duplicate login answer would have had time to
        // start a second activity.
        val settled = System.currentTimeMillis() + 1000
        waitFor("a second login's answer") { System.currentTimeMillis() > settled }
        assertNull("one login, one main screen", shadowOf(app).peekNextStartedActivity())
    }
}
