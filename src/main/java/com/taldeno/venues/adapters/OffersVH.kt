/*
 * Drives the offers page, keeping a live Realm query of unredeemed offers and feeding it to an
 * OffersAdapter. Construction opens Realm, attaches a change listener and registers with EventBus.
 * release() must later undo all three. onSelected() queues a fetch job, and the matching
 * FetchedOffersEvent switches to the empty state if nothing arrived.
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
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.storage.Offers

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OffersVH(
    itemView: View,
    private val activityWeakRef: WeakReference<BaseActivity>,
) : BasePageVH(itemView) {

    private val offersAdapter: OffersAdapter

    private var offerResults: RealmResults<Offers>? = null
    private lateinit var realm: Realm

    init {

        // Registering in init means the holder receives fetch events from creation until
        // release().
        EventBus.getDefault().register(this)

        offersAdapter = OffersAdapter(activityWeakRef)

        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE


        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text =
            "You have no\npending offers"


        // The activity must still be alive when the holder is built, or this throws.
        val activity = activityWeakRef.get()!!

        val voucherIcon =
            ContextCompat.getDrawable(activity.baseContext, R.drawable.ic_gift_solid)!!
        DrawableCompat.setTint(voucherIcon, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(voucherIcon)


        // This Realm instance stays open for the live query and is closed only in release().
        realm = Realm.getDefaultInstance()
        offerResults = Offers.getAllNotRedeemed(realm)

        // Each Realm change pushes fresh results to the adapter. Any non-empty result switches the
        // page to its data state.
        offerResults!!.addChangeListener { results ->

            if (results.size > 0) {
                showDataState()
            }

            offersAdapter.update(results)

        }

        // Fills the adapter with whatever offers are already cached before any fetch finishes.
        offersAdapter.update(offerResults!!)

    }


    /**
     * Attaches the layout manager and the shared adapter each time the page is bound.
     */
    override fun bind(model: PageModel) {


        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager =
            LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)

        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = offersAdapter

        itemView.setBackgroundColor(
            Color.TRANSPARENT
        )

        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Offers"


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedOffersEvent) {

        println("ZZZ fetched clubs event")

        // Runs on the main thread after a fetch. The page goes empty only when the query is still
        // empty, because non-empty results were already handled by the change listener.
        if (offerResults.isNullOrEmpty()) {
            showEmptyState()
        }

    }


    override fun onSelected() {

        // The loading state only appears when no cached offers exist, so cached offers stay
        // visible during a refresh.
        if (offerResults.isNullOrEmpty()) {
            showLoadingState()
        }


        activityWeakRef
            .get()
            ?.jobManager
            ?.addJobInBackground(
                GetOffersJob()
            )

    }

    /**
     * Listeners are removed before Realm is closed, so the closed Realm's results fire no more
     * callbacks.
     */
    override fun release() {
        EventBus.getDefault().unregister(this)
        offerResults?.removeAllChangeListeners()
        realm.close()
    }
}
