/*
 * Tests home-list rules on bare adapters and extensions, without opening an activity. It covers a
 * promotion row's drawing-time text and countdown, the header counts of the promotion and game
 * lists, and colour parsing with fallbacks. Rows are inflated into a parent that carries the app
 * theme.
 */
package com.taldeno.venues

import android.graphics.Color
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.iwgang.countdownview.CountdownView
import com.taldeno.venues.adapters.GamesAdapter
import com.taldeno.venues.adapters.PromotionsAdapter
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.extensions.toColorOrWhite
import com.taldeno.venues.storage.Game
import com.taldeno.venues.storage.Promotion
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeRulesTest : AppTestBase() {
    private val parent by lazy { FrameLayout(ContextThemeWrapper(app, R.style.AppTheme)) }

    @Test
    fun drawingTimeTexts() {
        val row = PromotionsAdapter(null).PromotionsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_promotion, parent, false))
        val text = row.itemView.findViewById<TextView>(R.id.tvPlayIn)
        val timer = row.itemView.findViewById<CountdownView>(R.id.cdvDrawTimer)
        val minute = 60_000L
        val hour = 60 * minute
        val day = 24 * hour
        // Times of a day or more are spelled out with the timer hidden. 4 days prints days only, 3
        // days 5 hours adds the hours, and one day 30 minutes is shown as 24 hours 30 minutes.
        for ((left, shown) in listOf(4 * day to "DRAWING IN 4 DAYS", 3 * day + 5 * hour to "DRAWING IN 3 DAYS 5 HOURS",
                day + 30 * minute to "DRAWING IN 24 HOURS 30 MINS")) {
            row.refreshTimer(left)
            assertEquals(shown, text.text.toString())
            assertEquals(View.GONE, timer.visibility)
        }
        // Under a day, the text keeps only its prefix and the countdown takes over. The looper is
        // idled before the countdown's fields read 23 and 7.
        row.refreshTimer(23 * hour + 7 * minute)
        assertEquals("DRAWING IN ", text.text.toString())
        assertEquals(View.VISIBLE, timer.visibility)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(23, 7), listOf(timer.hour, timer.minute))
        // A drawing time already past leaves the countdown at zero.
        row.refreshTimer(-1000)
        assertEquals(listOf(0, 0, 0), listOf(timer.hour, timer.minute, timer.second))
    }

    @Test
    fun headerCountsClaimableBonusesAndPlayableGames() {
        val promotions = PromotionsAdapter(null)
        val games = GamesAdapter(WeakReference(null))
        // Creates view type 0 and binds position 0, where each adapter shows its header.
        fun header(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>): String {
            val holder = adapter.createViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, 0)
            return holder.itemView.findViewById<TextView>(R.id.listHeader).text.toString()
        }
        fun promotion(type: String, eligible: Boolean) = Promotion().apply { promotionType = type; isFreeEntryEligible = eligible }
        fun game(playableIn: Long) = Game().apply { gameId = 1; epochTimePlayableAt = System.currentTimeMillis() + playableIn }
        // Only an eligible INTERVAL_REDEEMABLE promotion counts as a bonus. The eligible STANDARD
        // one does not, so the header reads as all claimed until such a promotion is added.
        promotions.promotionsList += listOf(Promotion(), promotion("INTERVAL_REDEEMABLE", false), promotion("STANDARD", true))
        // A game playable in a minute gives the wait header; adding one playable a millisecond ago
        // makes one game countable.
        games.gameList += listOf(Game(), game(60_000))
        assertEquals("ALL ENTRIES CLAIMED", header(promotions))
        assertEquals("PLAY AGAIN SOON", header(games))
        promotions.promotionsList += promotion("INTERVAL_REDEEMABLE", true)
        games.gameList += game(-1)
        assertEquals("1 BONUS TO CLAIM", header(promotions))
        assertEquals("1 GAME TO PLAY", header(games))
    }

    @Test
    fun colourParsingFallsBack() {
        val navy = Color.rgb(0x1E, 0x3A, 0x8A)
        assertEquals(navy, "#1E3A8A".toColorOrDefault(Color.BLACK))
        assertEquals(navy, "1E3A8A".toColorOrWhite())
        // Null, blank, five-digit and named colours all fall back to the given default or to
        // white.
        for (bad in listOf(null, "", "  ", "#12345", "navy")) {
            assertEquals(Color.BLACK, bad.toColorOrDefault(Color.BLACK))
            assertEquals(Color.WHITE, bad.toColorOrWhite())
        }
    }
}
