/*
 * Runs the signed-in home screen against the seeded server data and follows each page's list
 * through a user action to its result on the server, in Realm and on screen. pageList scrolls the
 * page RecyclerView to a page and returns that page's inner list. memberItem copies a record of
 * the first member out of the server state under its lock. opened waits for a started activity,
 * lets a check read its intent, then launches it. The last test checks that a destroyed home
 * screen stops reacting to new data.
 */
package com.taldeno.venues

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.activities.GameActivity
import com.taldeno.venues.activities.MainActivity
import com.taldeno.venues.events.FetchedClubPromosEvent
import com.taldeno.venues.events.FetchedGamesEvent
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.events.FetchedPromotionsEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.FlashMessage
import com.taldeno.venues.storage.Offers
import com.taldeno.venues.storage.Promotion
import com.tapadoo.alerter.Alerter
import io.realm.Realm
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : AppTestBase() {
    /**
     * Each call signs in and launches a fresh MainActivity.
     */
    private fun home(): MainActivity {
        signIn()
        return launch(MainActivity::class.java)
    }

    /** The list of home page [page], reached as a user's swipe reaches it. */
    private fun pageList(page: Int): RecyclerView {
        val pages = home().findViewById<RecyclerView>(R.id.rvPages)
        pages.smoothScrollToPosition(page)
        // The page's holder exists only once the scroll has stopped on it, so both conditions are
        // awaited.
        waitFor("page $page") { pages.scrollState == RecyclerView.SCROLL_STATE_IDLE && pages.findViewHolderForAdapterPosition(page) != null }
        return pages.findViewHolderForAdapterPosition(page)!!.itemView.findViewById(R.id.rvData)
    }

    private fun RecyclerView.row(position: Int): View? = findViewHolderForAdapterPosition(position)?.itemView

    private fun RecyclerView.text(position: Int, id: Int) = row(position)?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Returns a deep copy, so assertions read a snapshot that the server thread cannot change
     * afterwards.
     */
    private fun memberItem(list: String, key: String, id: Long): JsonObject = synchronized(server) {
        server.state().getAsJsonArray("members")[0].asJsonObject.getAsJsonArray(list)
            .map { it.asJsonObject }.first { it[key].asLong == id }.deepCopy()
    }

    /** The activity started next, after [check] has seen its intent. */
    private fun <T : Activity> opened(cls: Class<T>, check: (Intent) -> Unit = {}): T {
        waitFor("${cls.simpleName} started") { shadowOf(app).peekNextStartedActivity() != null }
        // Peeking leaves the intent queued, so nextStarted can still consume and launch it.
        check(shadowOf(app).peekNextStartedActivity())
        return nextStarted(cls)
    }

    private fun loadedUrl(web: Activity): String {
        val webView = web.findViewById<WebView>(R.id.webView)
        // The page loads after the activity is created, so the URL is polled rather than read at
        // once.
        waitFor("page load") { shadowOf(webView).lastLoadedUrl != null }
        return shadowOf(webView).lastLoadedUrl
    }

    @Test
    fun promotionsListedAndBonusEntryClaimed() {
        val list = pageList(0)
        // Five rows are the header plus the four stored promotions, 301 to 304.
        waitFor("promotions") { list.adapter?.itemCount == 5 && list.row(1) != null }
        val stored = Realm.getDefaultInstance().where(Promotion::class.java)
        assertEquals(listOf(301L, 302L, 303L, 304L), stored.findAll().map { it.promotionId })
        assertEquals("2 BONUSES TO CLAIM", list.text(0, R.id.listHeader))
        assertEquals("Thursday Cash Draw", list.text(1, R.id.tvName))
        assertEquals("TAP TO CLAIM BONUS ENTRY", list.text(1, R.id.tvPromoBonusEntry))
        val claim = list.row(1)!!.findViewById<View>(R.id.tvPromoBonusEntry)
        // The first tap claims the entry. A second tap returns false, so a claimed entry cannot be
        // sent twice.
        assertTrue(claim.performClick())
        assertFalse("a claimed bonus takes no second tap", claim.performClick())
        val p301 = { stored.equalTo("promotionId", 301L).findFirst()!! }
        // The claim reaches Realm later, so it is awaited. Server and store must both end with
        // three entries and no free entry left.
        waitFor("claim stored") { p301().isFreeEntryEligible == false }
        assertEquals(3, p301().earnedEntriesForNextDrawingDate)
        val onServer = memberItem("promotions", "promotionId", 301)
        assertEquals(3, onServer["earnedEntriesForNextDrawingDate"].asInt)
        assertFalse(onServer["isFreeEntryEligible"].asBoolean)
        // One bonus is left after claiming one of the two.
        waitFor("header") { list.text(0, R.id.listHeader) == "1 BONUS TO CLAIM" }
    }

    @Test
    fun offersRedeemByTouchOrFlipToQr() {
        val list = pageList(1)
        waitFor("offers") { list.adapter?.itemCount == 2 && list.row(1) != null }
        assertEquals(listOf("Free Coffee", "\$10 Dining Voucher"), (0..1).map { list.text(it, R.id.tvTitleText) })
        // Tapping the second offer flips it, showing its second child and hiding the first.
        // Tapping the first offer then redeems offer 401 and drops it from the list.
        list.row(1)!!.performClick()
        val flip = list.row(1)!!.findViewById<ViewGroup>(R.id.offerFlipView)
        assertEquals(View.VISIBLE, flip.getChildAt(1).visibility)
        assertEquals(View.GONE, flip.getChildAt(0).visibility)
        list.row(0)!!.performClick()
        waitFor("offer 401 leaves") { list.adapter?.itemCount == 1 }
        assertEquals("\$10 Dining Voucher", list.text(0, R.id.tvTitleText))
        // The server marks only 401 as redeemed; 402 stays untouched.
        assertTrue(memberItem("offers", "playerOfferId", 401)["redeemed"].asBoolean)
        assertFalse(memberItem("offers", "playerOfferId", 402)["redeemed"].asBoolean)
        assertTrue(Realm.getDefaultInstance().where(Offers::class.java).equalTo("playerOfferId", 401L).findFirst()!!.redeemed!!)
    }

    @Test
    fun gamePlayedToTheEndAndUnplayableGameRefused() {
        val list = pageList(2)
        waitFor("games") { list.adapter?.itemCount == 4 && list.row(1) != null }
        assertEquals("2 GAMES TO PLAY", list.text(0, R.id.listHeader))
        assertEquals("Lucky Spin", list.text(1, R.id.tvName))
        // Opening Lucky Spin must pass game id 601, a non-blank token and the server's game code.
        list.row(1)!!.performClick()
        val game = opened(GameActivity::class.java) {
            assertEquals(601L, it.getLongExtra("gameId", 0))
            assertTrue(it.getStringExtra("gameToken")!!.isNotBlank())
            assertEquals(memberItem("games", "gameId", 601)["gameCode"].asString, it.getStringExtra("gameCode"))
        }
        // While the game runs, the row stays clickable with its cover fully transparent.
        assertTrue(list.row(1)!!.isClickable)
        assertEquals(0f, list.row(1)!!.findViewById<View>(R.id.gameCoverBg).alpha)
        // PEAndroid is the name under which the page reaches GameActivity's bridge.
        val js = shadowOf(game.findViewById<WebView>(R.id.webview)).getJavascriptInterface("PEAndroid") as GameActivity.WebAppInterface
        // The page's script calls the bridge on the WebView's own thread.
        thread { js.endGameCallback("0", "", System.currentTimeMillis()) }.join()
        // The first end call, with "0" and an empty string, raises a question dialog. Answering it
        // with the negative button keeps the game open for the second call.
        waitFor("abandon question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        js.endGameCallback("10", "3,7,9", System.currentTimeMillis())
        // After the second end call, the server pushes the game's playable time into the future.
        // The header then drops to one game and the game screen finishes.
        waitFor("list refreshed") { list.text(0, R.id.listHeader) == "1 GAME TO PLAY" }
        assertTrue(memberItem("games", "gameId", 601)["epochTimePlayableAt"].asLong > System.currentTimeMillis())
        assertTrue(game.isFinishing)
        // Tapping the now unplayable game shows a dialog with a close button instead of opening
        // the game.
        list.row(1)!!.performClick()
        waitFor("not-playable dialog") { (list.context as Activity).findViewById<View>(R.id.btnClose)?.isShown == true }
    }

    @Test
    fun myClubAttractorsOpenLinkWithPinOrFullImage() {
        // The stored PIN is what the attractor link carries as its pin parameter.
        UserPref.biometricsUserPinCode = "1234"
        val list = pageList(3)
        waitFor("attractors") { list.adapter?.itemCount == 3 && list.row(0) != null }
        assertEquals("Rewards", list.text(0, R.id.tvAttractorText))
        list.row(0)!!.performClick()
        val web = opened(AttractorWebViewActivity::class.java) { assertEquals(501L, it.getLongExtra("mobileAttractorId", 0)) }
        assertEquals("http://127.0.0.1/rewards?pin=1234", loadedUrl(web))
        // Attractor 503 is launched directly; it is expected to show an image full screen with the
        // web view gone.
        val image = launch(AttractorWebViewActivity::class.java, Intent(app, AttractorWebViewActivity::class.java).putExtra("mobileAttractorId", 503L))
        waitFor("full-screen image") { image.findViewById<View>(R.id.webView).visibility == View.GONE }
        assertEquals(View.VISIBLE, image.findViewById<View>(R.id.imageView).visibility)
    }

    @Test
    fun bannerShowsAndOpensItsLink() {
        val banner = home().findViewById<View>(R.id.ivBanner)
        // The banner becomes visible only once its data has loaded.
        waitFor("banner") { banner.visibility == View.VISIBLE }
        banner.performClick()
        val web = opened(AttractorWebViewActivity::class.java) { assertEquals(801L, it.getLongExtra("mobileBannerId", 0)) }
        assertEquals("http://127.0.0.1/events", loadedUrl(web))
    }

    @Test
    fun aboutLinksListedOpenedOrEmpty() {
        home().findViewById<View>(R.id.btnAbout).performClick()
        val about = opened(AboutActivity::class.java)
        val list = about.findViewById<RecyclerView>(R.id.rvData)
        waitFor("about links") { list.adapter?.itemCount == 2 && list.row(1) != null && list.isShown }
        // The order of the two links is not assumed, so the hours row is found by its title.
        val hours = (0..1).first { list.text(it, R.id.tvTitle) == "Opening hours" }
        assertEquals("Responsible gambling", list.text(1 - hours, R.id.tvTitle))
        list.row(hours)!!.performClick()
        assertEquals("http://127.0.0.1/about/hours", loadedUrl(opened(AttractorWebViewActivity::class.java)))
        // Emptying the server's about items makes a fresh About screen show its placeholder.
        synchronized(server) { server.state().add("aboutItems", JsonArray()) }
        val empty = launch(AboutActivity::class.java)
        waitFor("empty state") { empty.findViewById<View>(R.id.emptyPlaceholderContainer).isShown }
    }

    @Test
    fun recreatedHomeHoldsOneListAndADestroyedOneLetsGo() {
        signIn()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        // After recreation the container holds one child, so the fragment is not added a second
        // time.
        home.recreate()
        assertEquals(1, home.get().findViewById<ViewGroup>(R.id.fragment_container).childCount)
        val pages = home.get().findViewById<RecyclerView>(R.id.rvPages)
        waitFor("promotions") { pages.findViewHolderForAdapterPosition(0) != null }
        val promotions = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvData)
        waitFor("stored promotions") { promotions.adapter?.itemCount == 5 }
        home.pause().stop().destroy()
        // Clears any alert left showing, so the later check sees only what the destroyed screen
        // might raise.
        Alerter.hide()
        // Writes rows a live home screen would react to: an unseen flash message with an early
        // creation time, and a promotion ending at Long.MAX_VALUE.
        Realm.getDefaultInstance().executeTransaction {
            it.createObject(FlashMessage::class.java, 799L).apply { title = "Late"; isSeen = false; timeCreatedAt = 1 }
            it.createObject(Promotion::class.java, 399L).promotionEndMillis = Long.MAX_VALUE
        }
        // Running the looper delivers any pending callbacks. No alert, an unchanged count of five
        // and no EventBus subscribers for the fetch events show the screen has let go.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Alerter.isShowing())
        assertEquals(5, promotions.adapter!!.itemCount)
        listOf(FetchedPromotionsEvent::class.java, FetchedOffersEvent::class.java, FetchedGamesEvent::class.java,
            FetchedClubPromosEvent::class.java).forEach { assertFalse(EventBus.getDefault().hasSubscriberForEvent(it)) }
    }
}
