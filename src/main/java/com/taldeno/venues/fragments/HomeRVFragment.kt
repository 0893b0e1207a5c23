/*
 * Runs the home screen: a banner image that rolls through every stored Banner, an About button,
 * and four pages in a horizontal RecyclerView that PagerSnapHelper settles one at a time.
 * onViewCreated sets up the list and opens a Realm whose live Banner results redraw the banner on
 * any change. bannerRoller advances the shared bannerIndex on the main thread between onResume and
 * onPause. A page gets onSelected when a scroll settles on it, and page 0 gets it after the first
 * layout that builds it. onDestroyView removes the banner listener, releases every page holder and
 * closes the Realm.
 */
package com.taldeno.venues.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.birbit.android.jobqueue.JobManager
import com.squareup.picasso.Picasso
import com.taldeno.venues.App
import com.taldeno.venues.R
import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.adapters.BasePageVH
import com.taldeno.venues.adapters.GamesVH
import com.taldeno.venues.adapters.MyClubVH
import com.taldeno.venues.adapters.OffersVH
import com.taldeno.venues.adapters.PageModel
import com.taldeno.venues.adapters.PromotionsVH
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.Banner
import io.realm.Realm
import io.realm.RealmResults
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * The home screen: the rolling banner, the About button and the snapping pages.
 */
class HomeRVFragment : Fragment() {

    /**
     * Set in onAttach, before any view of this fragment is created.
     */
    @Inject
    lateinit var jobManager: JobManager

    /**
     * Null until onViewCreated; the results are live, so writes to Banner rows fire the change
     * listener.
     */
    private var banners: RealmResults<Banner>? = null
    private var pagesAdapter: PagesAdapter? = null
    /**
     * Open from onViewCreated to onDestroyView; banners and each Banner read from them depend on
     * it staying open.
     */
    private lateinit var realm: Realm
    /**
     * Kept on the fragment, not the view, so the position survives view recreation; it only counts
     * up, and showBanner wraps it.
     */
    private var bannerIndex = 0
    /**
     * Main looper, so bannerRoller runs on the thread that owns the views.
     */
    private val bannerHandler = Handler(Looper.getMainLooper())

    /**
     * Shows the next banner, then runs again after the venue's interval.
     */
    private val bannerRoller = object : Runnable {
        override fun run() {
            // Incremented before showing, so the first tick moves past the banner drawn in
            // onViewCreated.
            bannerIndex++
            showBanner()
            // Converts seconds to milliseconds as a Long: an interval of 8 posts the next run 8000
            // ms later.
            bannerHandler.postDelayed(this, VenueConfigPref.appBannerUpdateIntervalSecs * 1000L)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        App.activityComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_rv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvPages = view.findViewById<RecyclerView>(R.id.rvPages)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPages.layoutManager = layoutManager
        // The cast throws if the host activity is not a BaseActivity; the holders reach it only
        // through the WeakReference.
        pagesAdapter = PagesAdapter(WeakReference(requireActivity() as BaseActivity))
        rvPages.adapter = pagesAdapter
        // Every page stays bound, so each page holder (registered on EventBus) is built once.
        rvPages.setItemViewCacheSize(4)

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(rvPages)
        // Every settle fires onSelected again, including a drag that springs back to the same
        // page.
        rvPages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // No snap view, as when nothing is laid out, means no page is selected.
                    val snapped = snapHelper.findSnapView(layoutManager) ?: return
                    (recyclerView.getChildViewHolder(snapped) as? BasePageVH)?.onSelected()
                }
            }
        })
        // The first page is selected once a layout has created it.
        rvPages.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Returns early while position 0 has no holder, which leaves the listener in place
                // for the next layout.
                val first = rvPages.findViewHolderForAdapterPosition(0) as? BasePageVH ?: return
                // Removed before onSelected, so page 0 is selected once and not on every later
                // layout.
                rvPages.viewTreeObserver.removeOnGlobalLayoutListener(this)
                first.onSelected()
            }
        })

        view.findViewById<Button>(R.id.btnAbout).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }

        realm = Realm.getDefaultInstance()
        // Every stored Banner, unfiltered and in Realm's default order.
        banners = realm.where(Banner::class.java).findAll()
        banners!!.addChangeListener { showBanner() }
        // Draws the current banner at once instead of waiting for the first change or tick.
        showBanner()
    }

    override fun onResume() {
        super.onResume()
        // The first roll comes one interval after resuming; removeCallbacks in onPause pairs with
        // this, so no roll runs while paused.
        bannerHandler.postDelayed(bannerRoller, VenueConfigPref.appBannerUpdateIntervalSecs * 1000L)
    }

    override fun onPause() {
        super.onPause()
        bannerHandler.removeCallbacks(bannerRoller)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are removed before realm.close because these results belong to that Realm.
        banners?.removeAllChangeListeners()
        pagesAdapter?.release()
        realm.close()
    }

    /**
     * Shows the banner at bannerIndex (wrapped to the stored count); hidden while none is stored.
     */
    private fun showBanner() {
        // With no view, as after onDestroyView, there is nothing to draw.
        val ivBanner = view?.findViewById<ImageView>(R.id.ivBanner) ?: return
        val stored = banners
        if (stored.isNullOrEmpty()) {
            ivBanner.visibility = View.GONE
            return
        }
        // Wraps the index: with 3 banners, an index of 7 gives 7 % 3 = 1, the second banner.
        val banner = stored[bannerIndex % stored.size]
        ivBanner.visibility = View.VISIBLE
        // Width is fixed at the device width and height is 0, so Picasso keeps the aspect ratio;
        // onlyScaleDown leaves narrower images at their own size.
        Picasso.get().load(banner.thumbnailS3Key).resize(UserPref.deviceWidth, 0).onlyScaleDown().into(ivBanner)
        // Replaced on each call, so a tap opens the banner shown now; a null mobileBannerId throws
        // on tap.
        ivBanner.setOnClickListener {
            val intent = Intent(requireContext(), AttractorWebViewActivity::class.java)
            intent.putExtra("mobileBannerId", banner.mobileBannerId!!)
            startActivity(intent)
        }
    }

    /**
     * The four home pages, one holder type each; a page's root is match_parent, which the
     * horizontal list measures as its own width.
     */
    private class PagesAdapter(private val activityWeakRef: WeakReference<BaseActivity>) : RecyclerView.Adapter<BasePageVH>() {

        /**
         * Every holder this adapter has created, so release can reach each one.
         */
        private val holders = mutableListOf<BasePageVH>()

        /**
         * List order fixes the positions: Promotions is at 0, so it is the page selected after the
         * first layout.
         */
        private val pages = listOf(
            PageModel(PageModel.Type.PROMOTIONS),
            PageModel(PageModel.Type.OFFERS),
            PageModel(PageModel.Type.GAMES),
            PageModel(PageModel.Type.MY_CLUB),
        )

        override fun getItemViewType(position: Int): Int {
            // Each page has its own view type, the enum ordinal, which onCreateViewHolder turns
            // back into a Type with values()[viewType].
            return pages[position].type.ordinal
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePageVH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_page, parent, false)
            // A when expression over the enum with no else branch, so it compiles only while Type
            // has exactly these four constants.
            return when (PageModel.Type.values()[viewType]) {
                PageModel.Type.PROMOTIONS -> PromotionsVH(view, activityWeakRef)
                PageModel.Type.OFFERS -> OffersVH(view, activityWeakRef)
                PageModel.Type.GAMES -> GamesVH(view, activityWeakRef)
                PageModel.Type.MY_CLUB -> MyClubVH(view, activityWeakRef)
            }.also { holders.add(it) }
        }

        /**
         * Calls release on each created holder, in creation order.
         */
        fun release() = holders.forEach { it.release() }

        override fun onBindViewHolder(holder: BasePageVH, position: Int) {
            holder.bind(pages[position])
        }

        override fun getItemCount(): Int {
            return pages.size
        }
    }
}
