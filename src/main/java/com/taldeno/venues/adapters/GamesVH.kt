/*
 * Shows the stored games as one page of the home list. Construction joins EventBus, opens a Realm
 * instance and feeds a live query over every Game to GamesAdapter. Selecting the page queues
 * GetGamesJob. Its stored rows arrive through the change listener, while its FetchedGamesEvent
 * decides whether the empty view shows. release must run to undo all three steps.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.events.FetchedGamesEvent
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.storage.Game

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GamesVH(
    itemView: View,
    private val activityWeakRef: WeakReference<BaseActivity>,
) : BasePageVH(itemView) {

    private val gamesAdapter: GamesAdapter

    private var gameResults: RealmResults<Game>? = null
    private lateinit var realm: Realm

    init {
        EventBus.getDefault().register(this)

        gamesAdapter = GamesAdapter(activityWeakRef)

        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\ngames to play"

        // The activity must still be alive when the holder is built, because a cleared reference
        // throws here.
        val activity = activityWeakRef.get()!!
        val gameIcon = ContextCompat.getDrawable(activity.baseContext, R.drawable.ic_award_solid)!!
        DrawableCompat.setTint(gameIcon, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(gameIcon)

        realm = Realm.getDefaultInstance()
        // Live results of the stored games; the listener keeps the adapter in step with storage.
        gameResults = realm.where(Game::class.java).findAll()
        // The listener only ever switches to the data view. If the rows drop to zero, the current
        // view stays, and the empty view comes from onMessageEvent alone.
        gameResults!!.addChangeListener { results ->
            if (results.size > 0) {
                showDataState()
            }
            gamesAdapter.update(results)
        }

        // Loads games already stored, without waiting for a change notification.
        gamesAdapter.update(gameResults!!)
    }

    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager =
            LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = gamesAdapter

        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Games"
    }

    /**
     * MAIN delivery runs this on the main thread, so the view changes here are allowed whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedGamesEvent) {
        // After a fetch, the empty message shows only if there are still no games.
        if (gameResults.isNullOrEmpty()) {
            showEmptyState()
        }
    }

    override fun onSelected() {
        // The spinner shows only when nothing is stored, so stored games stay visible while
        // refreshing.
        if (gameResults.isNullOrEmpty()) {
            showLoadingState()
        }
        // The job is queued on each selection, even when games are stored. If the activity has
        // gone, nothing is queued.
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetGamesJob())
    }

    override fun release() {
        EventBus.getDefault().unregister(this)
        gameResults?.removeAllChangeListeners()
        // The Realm is closed last, once the results that read through it are no longer watched.
        realm.close()
    }
}
