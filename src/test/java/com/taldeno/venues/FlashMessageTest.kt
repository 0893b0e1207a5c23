/*
 * Checks the home screen's alert flow. The oldest unseen flash message shows with its title and
 * body in one view. OK hides it and brings up the next one. The dismissed message is then marked
 * seen both in Realm and on the server.
 */
package com.taldeno.venues

import android.view.ViewGroup
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.storage.FlashMessage
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FlashMessageTest : AppTestBase() {
    @Test
    fun oldestUnseenMessageShowsAndOkMarksItSeen() {
        signIn()
        val content = launch(MainActivity::class.java).findViewById<ViewGroup>(android.R.id.content)
        waitFor("oldest alert") { viewWithText(content, "Draw tonight") != null }
        val alert = viewWithText(content, "Draw tonight")!!.parent as ViewGroup
        assertEquals(alert, viewWithText(content, "The Members Mega Draw is on tonight.")!!.parent)
        keyFor(alert, "OK")!!.performClick()
        waitFor("next alert") { viewWithText(content, "Happy hour") != null }
        assertNull(viewWithText(content, "Draw tonight"))
        assertEquals(true, FlashMessage.getById(Realm.getDefaultInstance(), 702L)!!.isSeen)
        // The server state is read under its lock because the server thread changes it; only 702
        // was dismissed in this test.
        val seen = synchronized(server) {
            server.state().getAsJsonArray("members")[0].asJsonObject.getAsJsonArray("flashMessages")
                .map { it.asJsonObject }.associate { it["flashMessageId"].asLong to it["isSeen"].asBoolean }
        }
        assertEquals(mapOf(701L to false, 702L to true, 703L to true), seen)
    }
}
