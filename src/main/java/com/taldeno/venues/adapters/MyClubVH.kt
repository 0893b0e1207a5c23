/*
 * Shows the club's stored attractors as one page of the home list. Construction joins EventBus,
 * opens a Realm instance and hands AttractorsAdapter a live query over every Attractors row,
 * sorted by sortKey. Selecting the page queues GetMyClubJob. Its stored rows reach the adapter
 * through the change listener, and its FetchedClubPromosEvent settles whether the empty view
 * shows. release must run to undo these steps.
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
import com.taldeno.venues.events.FetchedClubPromosEvent
import com.taldeno.venues.jobs.GetMyClubJob
import com.taldeno.venues.storage.Attractors

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyClubVH(
    itemView: View,
    private val activityWeakRef: WeakReference<BaseActivity>,
) : BasePageVH(itemView) {

    private val attractorsAdapter: AttractorsAdapter

    private var attractorResults: RealmResults<Attractors>? = null
    private lateinit var realm: Realm

    init {
        EventBus.getDefault().register(this)

        attractorsAdapter = AttractorsAdapter(activityWeakRef)

        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\nclub news"

        // A cleared activity reference throws here, so the holder can only be built while the
        // activity lives.
        val activity = activityWeakRef.get()!!
        val clubIcon = ContextCompat.getDrawable(activity.baseContext, R.drawable.ic_gift_solid)!!
        DrawableCompat.setTint(clubIcon, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(clubIcon)

        realm = Realm.getDefaultInstance()
        // Live results of the stored attractors in their sort order.
        attractorResults = realm.where(Attractors::class.java).sort("sortKey").findAll()
        // Only the data view is set here. Reaching zero rows keeps whatever view is current, and
        // the empty view is left to onMessageEvent.
        attractorResults!!.addChangeListener { results ->
            if (results.size > 0) {
                showDataState()
            }
            attractorsAdapter.update(results)
        }

        // Loads attractors already stored, without waiting for a change notification.
        attractorsAdapter.update(attractorResults!!)
    }

    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager =
            LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = attractorsAdapter

        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Club"
    }

    /**
     * This is delivered on the main thread, so the view changes are allowed whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedClubPromosEvent) {
        // After a fetch, the empty message shows only if there are still no attractors.
        if (attractorResults.isNullOrEmpty()) {
            showEmptyState()
        }
    }

    override fun onSelected() {
        // The spinner shows only when nothing is stored, so stored attractors stay visible while
        // refreshing.
        if (attractorResults.isNullOrEmpty()) {
            showLoadingState()
        }
        // The job is queued on every selection, whether or not attractors are stored. Nothing is
        // queued once the activity is gone.
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetMyClubJob())
    }

    override fun release() {
        EventBus.getDefault().unregister(this)
        attractorResults?.removeAllChangeListeners()
        realm.close()
    }
}
