package com.taldeno.venues

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mikepenz.iconics.Iconics
import com.squareup.picasso.PicassoProvider
import com.taldeno.venues.extensions.children
import com.taldeno.venues.preferences.GeoPref
import com.taldeno.venues.preferences.PinEntryPref
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.AboutLink
import com.taldeno.venues.storage.Attractors
import com.taldeno.venues.storage.Banner
import com.taldeno.venues.storage.FlashMessage
import com.taldeno.venues.storage.Game
import com.taldeno.venues.storage.Geofence
import com.taldeno.venues.storage.Offers
import com.taldeno.venues.storage.Promotion
import com.tapadoo.alerter.Alerter
import com.vladan.networkchecker.NetworkLiveData
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import java.nio.file.Paths
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import venueapi.VenueApiServer

/** Starts the venue API stand-in for each test and resets what the app keeps between runs. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: VenueApiServer
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServerAndResetApp() {
        server = VenueApiServer(0, Paths.get("stubs/venueapi/seed.json"))
        server.start()
        System.setProperty("venues.api.url", server.baseUrl())
        listOf(UserPref, PinEntryPref, VenueConfigPref, GeoPref).forEach { it.clear() }
        Realm.getDefaultInstance().executeTransaction { realm ->
            listOf(Promotion::class.java, Offers::class.java, Game::class.java, Attractors::class.java,
                Banner::class.java, AboutLink::class.java, FlashMessage::class.java, Geofence::class.java)
                .forEach { realm.delete(it) }
        }
        // The launcher stores the screen size; tests that open a later screen directly do the same.
        UserPref.deviceWidth = app.resources.displayMetrics.widthPixels
        UserPref.deviceHeight = app.resources.displayMetrics.heightPixels
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Iconics.init(app)
        resetSharedStatics()
    }

    /**
     * Activities are never destroyed between tests and the main looper's queue is dropped, so statics shared by
     * the sandbox would carry a past test's subscribers, listeners and stuck main-thread posters into this one.
     */
    private fun resetSharedStatics() {
        fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        field(EventBus::class.java, "defaultInstance").set(null, null)
        field(NetworkLiveData::class.java, "instance").set(null, null)
        (field(Realm::class.java, "WATCHED").get(null) as MutableList<*>).clear()
        Alerter.hide()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Runs the main looper, its clock following real time, until [done] holds, while jobs and
     * requests work on their own threads.
     */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** A member already signed up and logged in today, as a finished sign-up or PIN login leaves them. */
    fun signIn(userId: String = "user-1", loggedInToday: Boolean = true) {
        UserPref.userId = userId
        UserPref.isSignedUp = true
        UserPref.authToken = server.issueToken(userId)
        PinEntryPref.hasLoggedInToday = loggedInToday
        if (loggedInToday) PinEntryPref.dayStringKey = SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().time)
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** The activity the app started last, created and shown. */
    fun <T : Activity> nextStarted(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component?.className}")
        return launch(cls, intent)
    }

    /** Presses each digit of [digits] on the activity's number keyboard. */
    fun type(activity: Activity, digits: String) {
        val keyboard = activity.findViewById<ViewGroup>(R.id.numberKeyboard)
        digits.forEach { digit -> keyFor(keyboard, digit.toString())!!.performClick() }
    }

    fun keyFor(group: ViewGroup, label: String): Button? = group.children().firstNotNullOfOrNull {
        if (it is Button && it.text == label) it else (it as? ViewGroup)?.let { g -> keyFor(g, label) }
    }

    /** The latest dialog's button, e.g. DialogInterface.BUTTON_POSITIVE. */
    fun dialogButton(which: Int): Button = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

    /** The first view under [root] showing exactly [text]. */
    fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> root.children().firstNotNullOfOrNull { viewWithText(it, text) }
        else -> null
    }
}
