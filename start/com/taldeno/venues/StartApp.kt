// The app's start on this host: Robolectric stands in for the device, the venue API stand-in for the server.
package com.taldeno.venues

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.OverScroller
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.iwgang.countdownview.CountdownView
import com.davidmiguel.numberkeyboard.NumberKeyboard
import com.mikepenz.iconics.Iconics
import com.squareup.picasso.PicassoProvider
import com.taldeno.venues.activities.GameActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.activities.signup.SplashActivity
import com.taldeno.venues.extensions.children
import com.taldeno.venues.preferences.PinEntryPref
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import venueapi.VenueApiServer

/**
 * Starts the venue API stand-in and the app from its launcher, then reads commands (one a line) from
 * standard input and prints each screen with its visible texts. Not a test: run it with build/start.sh.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The open screens, oldest first. The last one is on top, and commands act on it.
     */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /**
     * Screens that leave has paused and stopped. A controller in this set is not stopped again,
     * and it is restarted when it comes back on top.
     */
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    private val top get() = stack.last().get()

    @Test
    fun run() {
        // The port comes from the venues.api.port property and is 0 when unset; the seed data is
        // read from the stub's seed.json.
        val server = VenueApiServer(System.getProperty("venues.api.port", "0").toInt(), Paths.get("stubs/venueapi/seed.json"))
        server.start()
        // Set as a system property before the first screen opens, so any code that reads
        // venues.api.url sees this server.
        System.setProperty("venues.api.url", server.baseUrl())
        println("Venue API stand-in on ${server.baseUrl()}")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Iconics.init(app)
        open(Intent(app, SplashActivity::class.java))
        // Gives the splash screen two seconds to route before the first screen is printed.
        settle(2000)
        println(HELP)
        print(top)
        while (true) {
            // The end of input ends the session, just as quit does.
            val line = readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            // Appending "" ensures a second element exists: "back" gives ("back", "") and "keys
            // 1234" gives ("keys", "1234").
            val (command, argument) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            // A failing command is printed, and the session goes on.
            try {
                if (!act(command, argument)) break
            } catch (e: Exception) {
                println("! $e")
            }
            settle(1500)
            // If every screen has finished, the session ends.
            if (stack.isEmpty()) break
            print(top)
        }
        println("(no screen is open: the app has closed)")
        server.stop()
    }

    /** Carries out one command; false ends the session. */
    private fun act(command: String, argument: String): Boolean {
        // Branch values are dropped; only quit returns false. keys taps one keypad key per
        // character. tap tries a showing dialog before the screen; when neither has the text it
        // prints a note, and .let { true } keeps the chain a Boolean. tapid clicks the view with
        // that resource name, or its nearest clickable parent. page counts from 1, so "page 2"
        // scrolls to position 1.
        when (command) {
            "keys" -> argument.forEach { digit -> tap(top.findViewById(R.id.numberKeyboard), digit.toString()) }
            "tap" -> tap(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, argument)
                || tap(top.window.decorView, argument) || println("! nothing shows \"$argument\"").let { true }
            "tapid" -> clickable(top.findViewById(app.resources.getIdentifier(argument, "id", app.packageName)))?.performClick()
            "page" -> top.findViewById<RecyclerView>(R.id.rvPages).smoothScrollToPosition(argument.toInt() - 1)
            "back" -> top.onBackPressed()
            "finger" -> when (argument) {
                "ok" -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
                "cancel" -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
                else -> ShadowBiometricPrompt.failCurrentSessionOnce()
            }
            // The page's script calls the bridge on the WebView's own thread, not the main one.
            "game" -> (top as GameActivity).let { thread { it.WebAppInterface(it).endGameCallback(argument, "", System.currentTimeMillis()) }.join() }
            "newday" -> {
                // Yesterday's date by Calendar, which rolls the month and year back when needed,
                // written in the same dd/MM/yyyy form the test code uses for the day key.
                val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time
                PinEntryPref.dayStringKey = SimpleDateFormat("dd/MM/yyyy").format(yesterday)
                // Stops the top screen without finishing it. The settle after the command then
                // finds it in stopped, and restarts and resumes it, as when the member comes back.
                leave(stack.last())
            }
            "wait" -> settle(argument.toLong() * 1000)
            "screen" -> {}
            "quit" -> return false
            else -> println(HELP)
        }
        return true
    }

    /** Lets the app run for [millis] of real time, the main looper's clock following, and follows its screens. */
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 10 ms and sleeps 10 ms of real time, so that
            // work on other threads also progresses.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            follow()
        }
    }

    /** Opens the screen the app started, then stops the one it covers and destroys finished ones. */
    private fun follow() {
        // Takes one started intent per call; any others wait for later passes of settle.
        val intent = shadowOf(app).nextStartedActivity
        val below = stack.lastOrNull()
        when {
            intent == null -> {}
            // An intent with no component is printed with its data and not opened.
            intent.component == null -> println("(opens ${intent.data} outside the app)")
            else -> open(intent)
        }
        // Finished screens are stopped if still running, then destroyed and removed. filter copies
        // the list first, so removing from stack while iterating is allowed.
        stack.filter { it.get().isFinishing }.forEach { leave(it); it.destroy(); stack.remove(it) }
        // If a newly opened screen now covers the previous top, that screen is paused and stopped.
        if (below != null && below in stack && below != stack.last()) leave(below)
        // A stopped screen that is on top again, after the screen above it finished, is restarted
        // and resumed.
        stack.lastOrNull()?.takeIf { it in stopped }?.let { it.restart().resume(); stopped.remove(it) }
    }

    private fun leave(controller: ActivityController<out Activity>) {
        // add returns false for a controller already in stopped, so pause and stop run only once
        // until the screen is restarted.
        if (stopped.add(controller)) controller.pause().stop()
    }

    private fun open(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the new screen through create, start, postCreate, resume and visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        println("== ${cls.simpleName} opens")
    }

    private fun tap(root: View?, text: String): Boolean {
        val view = root?.let { find(it, text) } ?: return false
        // When no ancestor has a click listener, nothing is clicked, yet tap still returns true,
        // so the fallback to the screen or the note is skipped.
        clickable(view)?.performClick()
        return true
    }

    private fun find(view: View, text: String): View? = when {
        // Hidden and fully transparent views are skipped together with their children.
        !view.isShown || view.alpha == 0f -> null
        // Line breaks compare as spaces, so text wrapped over two lines matches when typed on one.
        view is TextView && view.text.toString().replace("\n", " ") == text -> view
        view is ViewGroup -> view.children().firstNotNullOfOrNull { find(it, text) }
        else -> null
    }

    private fun clickable(view: View?): View? =
        if (view == null || view.hasOnClickListeners()) view else clickable(view.parent as? View)

    private fun print(activity: Activity) {
        println("-- ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
        // The biometric prompt is not a view in the window, so on the PIN screen its presence is
        // printed as a hint listing the finger answers.
        if (activity is PinActivity && ShadowBiometricPrompt.getCurrentPrompt() != null) println("   [biometric prompt: finger ok | finger no | finger cancel]")
        ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)?.let { dialog ->
            println("   [dialog]")
            texts(dialog.window!!.decorView).forEach { println("     $it") }
        }
    }

    private fun texts(view: View, clipped: Boolean = true): List<String> = when {
        !view.isShown || view.alpha == 0f -> emptyList()
        // A WebView is shown by its last loaded URL, or as "[web page]" when it was loaded from
        // data; otherwise it shows nothing.
        view is WebView -> listOfNotNull(shadowOf(view).lastLoadedUrl?.let { "[web $it]" }
            ?: shadowOf(view).lastLoadDataWithBaseURL?.let { "[web page]" })
        // Remaining time in whole seconds, shown as h:mm:ss: 3,725,000 ms gives 3725 s, which
        // prints as 1:02:05. Because this check comes before the clipping check, countdowns show
        // even when they are off-screen.
        view is CountdownView -> (view.remainTime / 1000).let { listOf("[countdown %d:%02d:%02d]".format(it / 3600, it / 60 % 60, it % 60)) }
        // From here on, views outside the visible window area are skipped, except inside a paging
        // scroll, which passes clipped as false.
        clipped && !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is NumberKeyboard -> listOf("[keypad]")
        // Fields show their hint, or their resource name when they have no hint, followed by the
        // current text.
        view is EditText -> listOf("[${view.hint ?: name(view)}: ${view.text}]")
        // Clickable images with an id are listed by resource name, which is the name tapid takes.
        view is ImageView && view.hasOnClickListeners() && view.id > 0 -> listOf("[${name(view)}]")
        view is TextView -> listOf(view.text.toString().replace("\n", " ")).filter { it.isNotBlank() }
        // This host does not run a paging scroll's animation to its end: show the page it is headed for.
        view is HorizontalScrollView -> (view.getChildAt(0) as ViewGroup).children()
            .filter { it.left <= finalX(view) && finalX(view) < it.right }.flatMap { texts(it, false) }
        view is ViewGroup -> view.children().flatMap { texts(it, clipped) }
        else -> emptyList()
    }

    private fun name(view: View) = view.resources.getResourceEntryName(view.id)

    /**
     * Reads HorizontalScrollView's private mScroller by reflection to get the x where the current
     * fling or smooth scroll will end.
     */
    private fun finalX(view: HorizontalScrollView) = (HorizontalScrollView::class.java.getDeclaredField("mScroller")
        .apply { isAccessible = true }.get(view) as OverScroller).finalX

    companion object {
        const val HELP = """Commands: keys <digits> | tap <text> | tapid <view id> | page <1-4> | back |
  game <result> (the open game reports its result, as its script would) | finger ok|no|cancel (the biometric
  sensor's answer) | newday (the member comes back the next day) | wait <seconds> | screen | quit"""

        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the class through JUnit, so the Robolectric runner sets up the Android
            // environment before run is called.
            JUnitCore.main(StartApp::class.java.name)
        }
    }
}
