/*
 * Checks where the splash screen routes in three states. With no one signed in, it routes to phone
 * sign-up. When the member is signed in but not logged in today, it routes to the PIN screen in
 * login mode ("101" false). When the member is logged in today, it routes to the main screen.
 */
package com.taldeno.venues

import android.content.Intent
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.activities.signup.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTestBase() {
    private fun route(): Intent {
        launch(SplashActivity::class.java)
        waitFor("route") { shadowOf(app).peekNextStartedActivity() != null }
        // Takes the intent off the queue, so the next route call sees only its own start.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun launcherRoutesBySignUpAndTodaysLogin() {
        assertEquals(PhoneSignUpActivity::class.java.name, route().component!!.className)
        signIn(loggedInToday = false)
        val pin = route()
        assertEquals(PinActivity::class.java.name, pin.component!!.className)
        assertFalse(pin.getBooleanExtra("101", true))
        signIn()
        assertEquals(MainActivity::class.java.name, route().component!!.className)
    }
}
