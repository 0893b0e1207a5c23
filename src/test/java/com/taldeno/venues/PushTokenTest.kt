/*
 * Launching the main screen for a signed-in member must send exactly one notification registration
 * to the server; single() throws if more than one arrives. The registration must carry the member
 * id, the current Firebase messaging token, type "GCM" and venue id "5011".
 */
package com.taldeno.venues

import com.google.firebase.messaging.FirebaseMessaging
import com.taldeno.venues.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class PushTokenTest : AppTestBase() {
    @Test
    fun tokenIsRegisteredForTheMember() {
        signIn()
        launch(MainActivity::class.java)
        waitFor("registration") { server.notificationRegistrations().isNotEmpty() }
        val body = server.notificationRegistrations().single()
        assertEquals(listOf("user-1", FirebaseMessaging.getInstance().token.result, "GCM", "5011"),
            listOf("userId", "token", "type", "venueId").map { body[it].asString })
    }
}
