/*
 * Hosts the promotions page: it owns a Realm instance, a live query of non-expired promotions and
 * the PromotionsAdapter that renders them. The constructor registers for events, opens Realm and
 * feeds the query into the adapter, whose change listener keeps the list and the data state
 * current. onSelected shows loading when nothing is cached and queues GetPromotionsJob;
 * FetchedPromotionsEvent then switches to the empty state if the query is still empty. release
 * undoes the constructor's registration, listener and Realm, so it must run once per instance.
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
import com.taldeno.venues.events.FetchedPromotionsEvent
import com.taldeno.venues.jobs.GetPromotionsJob
import com.taldeno.venues.storage.Promotion

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PromotionsVH(itemView: View, private val activityWeakRef: WeakReference<BaseActivity>) : BasePageVH(itemView) {
    private var promotionAdapter: PromotionsAdapter? = null
    private var promotionResults: RealmResults<Promotion>? = null
    private lateinit var realm: Realm

    /**
     * Runs on the main thread, so it can change views directly. Non-empty results are left to the
     * change listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedPromotionsEvent) {
        println("ZZZ fetched clubs event")
        if (promotionResults == null || promotionResults!!.isEmpty()) {
            showEmptyState()
        }
    }

    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = promotionAdapter

        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Promotions"
    }

    override fun onSelected() {
        if (promotionResults == null || promotionResults!!.isEmpty()) {
            showLoadingState()
        }
        // A fetch is queued on every selection, even when results are already shown.
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetPromotionsJob())
    }

    init {
        // Registered before bind, so an event can reach this holder before its list is attached.
        EventBus.getDefault().register(this)

        promotionAdapter = PromotionsAdapter(activityWeakRef)

        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\npending promotions"

        var drawable = ContextCompat.getDrawable(activityWeakRef.get()!!.baseContext, R.drawable.ic_award_solid)
        DrawableCompat.setTint(drawable!!, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(drawable)

        realm = Realm.getDefaultInstance()
        promotionResults = Promotion.getAllNonExpired(realm)
        // An empty change leaves the current state as it is, but it still clears the adapter down
        // to its header.
        promotionResults!!.addChangeListener { promotions ->
            if (promotions!!.size > 0) {
                showDataState()
            }
            promotionAdapter!!.update(promotions)
        }
        // Fills the adapter at once with whatever Realm already holds.
        promotionAdapter!!.update(promotionResults!!)


    }

    /**
     * Unregistering and removing listeners before closing Realm keeps events and change callbacks
     * from reaching the closed instance.
     */
    override fun release() {
        EventBus.getDefault().unregister(this)
        promotionResults?.removeAllChangeListeners()
        realm.close()
    }
}
