/*
 * Sends the same theme request under three sign-up and token combinations and reads the headers
 * the server last received. The common headers are expected every time, and Authorization only
 * when the user is signed up with a non-empty token.
 */
package com.taldeno.venues

import com.taldeno.venues.jobs.GetVenueThemeJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.utilities.Installation
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthInterceptorTest : AppTestBase() {
    @Test
    fun commonHeadersAlwaysAuthorizationOnlyWhenSignedUpWithAToken() {
        // Injecting this job is only a way to obtain its configured service client.
        val peService = GetVenueThemeJob().also { App.activityComponent.inject(it) }.peService
        val headers = listOf(false to "t0k", true to "", true to "t0k").map { (signedUp, token) ->
            UserPref.isSignedUp = signedUp
            UserPref.authToken = token
            peService.getVenueTheme(5011).execute()
            server.lastHeaders()
        }
        headers.forEach {
            assertEquals(listOf("application/json", "Android:5011:5.12.6.clubparkview:109", Installation.id(app)),
                listOf(it["accept"], it["appbuild"], it["appinstallid"]))
        }
        assertEquals(listOf(null, null, "Bearer t0k"), headers.map { it["authorization"] })
    }
}
