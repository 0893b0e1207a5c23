/*
 * Checks three sign-up rules: how the mobile number is spaced as it is typed and how it is stored,
 * how the SMS code is taken from a message delivered through the consent flow, and that a failed
 * sign-up completion hands PIN entry back to the member. The SMS tests send Play services'
 * SMS-retrieved broadcast and then answer the consent screen with an activity result, as a device
 * would.
 */
package com.taldeno.venues

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.preferences.UserPref
import kotlinx.android.synthetic.main.activity_pin.pinCodeEntryView
import kotlinx.android.synthetic.main.activity_pin.progressBar
import kotlinx.android.synthetic.main.activity_pin.rlPinView
import kotlinx.android.synthetic.main.activity_signup_phone.etPhoneNumber
import kotlinx.android.synthetic.main.activity_signup_phone.smsCodeEntryView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignUpRulesTest : AppTestBase() {
    @Test
    fun mobileNumberIsSpacedWhileTypedAndSentInE164Form() {
        var signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "0412")
        assertEquals("0412 ", signUp.etPhoneNumber.text.toString())
        type(signUp, "\u232B")
        assertEquals("041", signUp.etPhoneNumber.text.toString())
        type(signUp, "2345678")
        // The remaining digits are spaced 4-3-3.
        assertEquals("0412 345 678", signUp.etPhoneNumber.text.toString())
        waitFor("SMS sent") { UserPref.userId == "user-1" }
        // The typed local number is stored in E.164 form: the leading 0 becomes +61.
        assertEquals("+61412345678", UserPref.mobileNumber)
        signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "61412345678")
        // A number typed as 61 with no leading 0 gets its first space after five digits.
        assertEquals("61412 345 678", signUp.etPhoneNumber.text.toString())
        waitFor("number found") { UserPref.mobileNumber == "+61412345678" }
    }

    /**
     * Sends the SMS-retrieved broadcast with a success status and the given consent intent as its
     * extras.
     */
    private fun retrieved(consent: Intent) = app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
        .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
        .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent))

    /** Delivers [message] through Play services' SMS consent broadcast and the consent screen's result. */
    private fun consent(signUp: Activity, message: String) {
        val consent = Intent("sms-consent")
        // Grants Play services' send permission before broadcasting. The second test shows that
        // the same broadcast without this grant is ignored.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        retrieved(consent)
        // The app starting the consent intent it was handed shows that the broadcast reached it.
        waitFor("consent screen") { shadowOf(app).nextStartedActivity?.action == consent.action }
        // Answers the consent screen as if the member allowed it, passing the whole message text.
        shadowOf(signUp).receiveResult(consent, Activity.RESULT_OK,
            Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
    }

    @Test
    fun smsCodeIsTheFirstSixDigitsOfTheMessage() {
        val signUp = launch(PhoneSignUpActivity::class.java)
        type(signUp, "0412345678")
        waitFor("SMS page") { UserPref.userId == "user-1" }
        val code = server.smsCodeFor("user-1")
        // A six-digit code one above the real one, wrapping at a million, so it always differs:
        // 123456 gives 123457, and 999999 gives 000000.
        val other = "%06d".format((code.toInt() + 1) % 1_000_000)
        retrieved(Intent("sms-consent"))
        // Runs pending main-thread work so that any reaction to the broadcast happens before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull("a sender without Play services' permission is ignored", shadowOf(app).peekNextStartedActivity())
        // The digits are found even after leading words: "Your code is 123457" fills in 123457.
        consent(signUp, "Your code is $other")
        assertEquals(other, signUp.smsCodeEntryView.text.toString())
        // The message has seven digits here, and only the first six are kept: 1234567 gives
        // 123456. This correct code then leads to the PIN screen, which receives it as extra
        // "102".
        consent(signUp, code + "7")
        assertEquals(code, signUp.smsCodeEntryView.text.toString())
        waitFor("PIN screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(code, shadowOf(app).nextStartedActivity.getStringExtra("102"))
    }

    @Test
    fun failedSignUpCompletionGivesThePinEntryBack() {
        UserPref.userId = "user-4"
        // Opens the PIN screen in sign-up mode ("101" true) for user-4, with an SMS code in "102".
        val pin = launch(PinActivity::class.java, Intent(app, PinActivity::class.java).putExtra("101", true).putExtra("102", "123456"))
        // With the server stopped, completing the sign-up must fail.
        server.stop()
        type(pin, "4321")
        // After the failure, the PIN view is visible again with an empty entry, and the progress
        // bar is hidden.
        waitFor("PIN entry back") { pin.rlPinView.visibility == View.VISIBLE && pin.pinCodeEntryView.text.isNullOrEmpty() }
        assertEquals(View.GONE, pin.progressBar.visibility)
    }
}
