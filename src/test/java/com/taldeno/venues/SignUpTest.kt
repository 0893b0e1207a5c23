package com.taldeno.venues

import android.content.DialogInterface
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SignUpTest : AppTestBase() {
    @Test
    fun newMemberSignsUpWithSmsCodeAndPin() {
        val signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "0411111111")
        waitFor("SMS sent") { server.smsCodeFor("user-4") != null }
        waitFor("SMS page") { UserPref.userId == "user-4" }
        type(signUp, server.smsCodeFor("user-4"))
        waitFor("PIN screen") { shadowOf(app).peekNextStartedActivity() != null }
        val pin = nextStarted(PinActivity::class.java)
        waitFor("venue theme") { VenueConfigPref.enableBiometrics }
        type(pin, "4321")
        waitFor("biometrics offer") { ShadowDialog.getLatestDialog() != null }
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(UserPref.isSignedUp)
        nextStarted(MainActivity::class.java)
    }
}
