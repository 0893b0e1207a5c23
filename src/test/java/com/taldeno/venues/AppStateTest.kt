/*
 * Drives the sign-up screen through start and stop and checks what the server records. It expects
 * an APP_OPEN tagged LOGGED_OUT before sign-in and an APP_CLOSE tagged with the user id after it.
 * A job given an unknown state must throw when run directly, and adds nothing to the server's
 * list.
 */
package com.taldeno.venues

import com.taldeno.venues.activities.signup.PhoneSignUpActivity
import com.taldeno.venues.jobs.RegisterAppStateJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Robolectric

class AppStateTest : AppTestBase() {
    @Test
    fun openAndCloseReachTheServerAndOtherStatesFail() {
        val signUp = Robolectric.buildActivity(PhoneSignUpActivity::class.java).setup()
        waitFor("APP_OPEN") { server.appStates().isNotEmpty() }
        signIn()
        signUp.pause().stop()
        waitFor("APP_CLOSE") { server.appStates().size == 2 }
        assertThrows(Throwable::class.java) {
            RegisterAppStateJob("X").also { App.activityComponent.inject(it) }.onRun()
        }
        assertEquals(listOf("APP_OPEN" to "LOGGED_OUT", "APP_CLOSE" to "user-1"),
            server.appStates().map { it["appState"].asString to it["userId"].asString })
    }
}
