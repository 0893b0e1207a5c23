/*
 * Runs sign-up end to end against the server in two tests. In the first, a number held by one
 * member goes through a wrong and then the right SMS code, sets a new PIN and declines biometrics.
 * In the second, a number on no record is refused, and a number shared by members asks for a
 * member number before any SMS is sent. That member then accepts the biometrics offer but cancels
 * the prompt. Each step waits on a stored preference, an error message or a started screen before
 * the next input.
 */
package com.taldeno.venues

import android.content.DialogInterface
import android.hardware.biometrics.BiometricPrompt
import android.view.View
import android.widget.TextView
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import kotlinx.android.synthetic.main.activity_signup_phone.btnVerifyCmsPlayerId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog

class SignUpTest : AppTestBase() {
    /**
     * Text of the screen's error view, or null when the screen has no such view.
     */
    private fun PhoneSignUpActivity.message(): String? = findViewById<TextView>(R.id.tvErrorView)?.text?.toString()

    @Test
    fun uniqueNumberSignsUpWithSmsCodeAndPin() {
        val signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "0411111111")
        waitFor("SMS page") { UserPref.userId == "user-4" }
        val code = server.smsCodeFor("user-4")
        // A wrong six-digit code, one above the real one and wrapping at a million, must show the
        // SMS code error.
        type(signUp, "%06d".format((code.toInt() + 1) % 1_000_000))
        waitFor("wrong code") { signUp.message() == signUp.SMSCODE_ERROR_MESSAGE }
        // Six erases clear the wrong code before the right one is typed.
        type(signUp, "\u232B".repeat(6) + code)
        waitFor("PIN screen") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).peekNextStartedActivity()
        // The PIN screen opens in sign-up mode and receives the SMS code.
        assertTrue(started.getBooleanExtra("101", false))
        assertEquals(code, started.getStringExtra("102"))
        val pin = nextStarted(PinActivity::class.java)
        // Waits until the venue config has loaded with biometrics enabled before entering a PIN.
        waitFor("venue theme") { VenueConfigPref.enableBiometrics }
        type(pin, "4321")
        waitFor("biometrics offer") { ShadowDialog.getLatestDialog() != null }
        assertNotNull(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "Set Using Biometrics"))
        // Declining the biometrics offer still completes sign-up and opens the main screen.
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("main screen") { shadowOf(app).peekNextStartedActivity() != null }
        nextStarted(MainActivity::class.java)
        assertTrue(UserPref.isSignedUp && PinEntryPref.hasLoggedInToday)
        assertEquals(server.tokenFor("user-4"), UserPref.authToken)
        assertEquals(listOf("user-4", "30001", "Chris", "Silver", "4321"), with(UserPref) {
            listOf(userId, cmsplayerId, firstName, nextTierLevelText, biometricsUserPinCode)
        })
        assertEquals(0L, UserPref.memberSinceTimeMillis)
    }

    @Test
    fun sharedNumberAsksForMemberNumberAndUnknownOnesShowTheirMessage() {
        var signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "0412000000")
        // A number that matches no member shows the mobile number error.
        waitFor("not on record") { signUp.message() == signUp.MOBILE_ERROR_MESSAGE }
        signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "0498765432")
        // The shared number is stored before any member number is asked for.
        waitFor("member number page") { UserPref.mobileNumber == "+61498765432" }
        type(signUp, "10003")
        assertEquals(View.VISIBLE, signUp.btnVerifyCmsPlayerId.visibility)
        signUp.btnVerifyCmsPlayerId.performClick()
        // 10003 matches neither member who shares the number, so an error shows and no SMS code
        // exists for user-2 or user-3.
        waitFor("no match") { signUp.message() == signUp.CMSPLAYERID_ERROR_MESSAGE }
        assertNull(server.smsCodeFor("user-2") ?: server.smsCodeFor("user-3"))
        // An erase and a 2 turn 10003 into 10002. That member number selects user-3, and the SMS
        // goes to that member only.
        type(signUp, "\u232B2")
        signUp.btnVerifyCmsPlayerId.performClick()
        waitFor("SMS sent") { UserPref.userId == "user-3" }
        assertNotNull(server.smsCodeFor("user-3"))
        assertNull(server.smsCodeFor("user-2"))
        type(signUp, server.smsCodeFor("user-3"))
        waitFor("PIN screen") { shadowOf(app).peekNextStartedActivity() != null }
        val pin = nextStarted(PinActivity::class.java)
        waitFor("venue theme") { VenueConfigPref.enableBiometrics }
        type(pin, "2222")
        waitFor("biometrics offer") { ShadowDialog.getLatestDialog() != null }
        // Accepting the biometrics offer opens the biometric prompt. Cancelling the prompt still
        // reaches the main screen, with the biometrics opt-in left false.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        waitFor("main screen after cancelling the prompt") { shadowOf(app).peekNextStartedActivity() != null }
        nextStarted(MainActivity::class.java)
        assertFalse(UserPref.didOptInBiometrics)
    }
}
