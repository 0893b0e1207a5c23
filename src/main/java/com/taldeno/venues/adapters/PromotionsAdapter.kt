/*
 * Shows a scrollable list of promotions under a header line counting how many bonus entries can
 * still be claimed. update copies Realm results behind a blank header slot and rebinds everything;
 * onCreateViewHolder and onBindViewHolder send position 0 to HeaderViewHolder and every other
 * position to PromotionsViewHolder. Each promotion row loads its image, colours its card and claim
 * button from optional hex codes, and shows the time until the next drawing through refreshTimer.
 * Tapping a claimable button updates the row at once and queues DoRedeemPromotionJob through the
 * activity held in activityWeakRef.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import cn.iwgang.countdownview.CountdownView
import cn.iwgang.countdownview.DynamicConfig

import com.mursaat.extendedtextview.AnimatedGradientTextView
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.extensions.Fonts
import com.taldeno.venues.extensions.setFont
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.extensions.toColorOrWhite
import com.taldeno.venues.jobs.DoRedeemPromotionJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Promotion
import com.squareup.picasso.Picasso

import io.realm.RealmResults

import java.lang.ref.WeakReference

/**
 * The activity is held weakly; rows use it to load bundled drawables and to reach its job manager.
 */
class PromotionsAdapter(var activityWeakRef: WeakReference<BaseActivity>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type for position 0 only; every other position is VIEW_TYPE_REDEEM.
     */
    private var VIEW_TYPE_HEADER = 0
    private val VIEW_TYPE_REDEEM = 1
    /**
     * Starts with the header placeholder once update has run; before that it is empty and the
     * adapter shows no rows, not even the header.
     */
    var promotionsList = mutableListOf<Promotion>()

    fun update(promotions: RealmResults<Promotion>) {
        promotionsList.clear()
        // A blank Promotion is kept at index 0 for the header, so list indexes match adapter
        // positions. getClaimableBonusCount skips it by view type.
        promotionsList.add(Promotion())
        promotionsList.addAll(promotions)
        // A full rebind also reruns the header's count, which depends on the whole list.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The header gets the Lato font once, at creation; recycled headers keep it.
        return if (viewType == VIEW_TYPE_HEADER) {
            val rowView = LayoutInflater.from(parent.context).inflate(R.layout.item_list_header, parent, false)
            val tv = rowView.findViewById<TextView>(R.id.listHeader)
            tv.setFont(Fonts.LATO_REGULAR)
            HeaderViewHolder(rowView)
        } else {
            val rowView = LayoutInflater.from(parent.context).inflate(R.layout.item_promotion, parent, false)
            PromotionsViewHolder(rowView)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            val vh = holder as HeaderViewHolder
            vh.bindView()
        } else {
            // No offset is needed: position 3 reads promotionsList[3], the third real promotion,
            // because index 0 holds the placeholder.
            val promotion = promotionsList[position]
            val vh = holder as PromotionsViewHolder
            vh.bindView(promotion)
        }
    }

    override fun getItemCount(): Int {
        return promotionsList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            VIEW_TYPE_HEADER
        } else VIEW_TYPE_REDEEM
    }

    /**
     * Counts promotions that are interval-redeemable and eligible; isFreeEntryEligible == true
     * treats null as not eligible. Example: the header plus three promotions, two of them
     * INTERVAL_REDEEMABLE and one of those eligible, gives 1. It reads the list, not the views, so
     * a tap that marks a row claimed does not lower it.
     */
    fun getClaimableBonusCount(): Int {
        var count = 0
        for (i in promotionsList.indices) {
            if (getItemViewType(i) == VIEW_TYPE_REDEEM) {
                val promotion = promotionsList[i]
                if (promotion.promotionType.equals("INTERVAL_REDEEMABLE") && promotion.isFreeEntryEligible == true) {
                    count++
                }

            }
        }
        return count
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView() {
            // 0 and 1 get their own wording; any larger count n reads "n BONUSES TO CLAIM". The
            // count is recomputed for each check.
            if (getClaimableBonusCount() == 0) {
                itemView.findViewById<TextView>(R.id.listHeader).text = "ALL ENTRIES CLAIMED"
            } else if (getClaimableBonusCount() == 1) {
                itemView.findViewById<TextView>(R.id.listHeader).text = "1 BONUS TO CLAIM"

            } else {
                itemView.findViewById<TextView>(R.id.listHeader).text = "${getClaimableBonusCount()} BONUSES TO CLAIM"
            }
        }
    }

    inner class PromotionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(promotion: Promotion) {
            // Images are resized to the stored device width, with height 0 keeping the aspect
            // ratio; onlyScaleDown leaves smaller images at their own size.
            val device_width = UserPref.deviceWidth
            Picasso.get()
                    .load(promotion.imageUrl)
                    .resize(device_width, 0)
                    .onlyScaleDown()
                    .into(itemView.findViewById<ImageView>(R.id.ivPromotion))
            itemView.findViewById<TextView>(R.id.tvName).text = promotion.promotionName

            // Set on every bind, which also undoes a "+1" left on a recycled row by an earlier
            // tap.
            itemView.findViewById<AnimatedGradientTextView>(R.id.tvEntriesCount).setText("YOU HAVE " + promotion.earnedEntriesForNextDrawingDate + " ENTRIES")


            if (promotion.promotionType.equals("INTERVAL_REDEEMABLE")) {
                // Visibility is restored because a recycled row may have been hidden for a
                // previous promotion that was not interval-redeemable.
                itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).visibility = View.VISIBLE
                if (promotion.isFreeEntryEligible == true) {

                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).text = "TAP TO CLAIM BONUS ENTRY"

                    // Null or blank hex codes fall back to white text; any other value goes
                    // through toColorOrWhite.
                    if (promotion.entryAvailableTextHexCode.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(Color.WHITE)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(promotion.entryAvailableTextHexCode.toColorOrWhite())

                    }
                    // Without a button colour the gold drawable replaces the background; with one,
                    // the existing background is tinted instead.
                    if (promotion.entryAvailableButtonHexCode.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background = ContextCompat.getDrawable(activityWeakRef!!.get()!!, R.drawable.rounded_corner_gold)
                    } else {
                        // The tint goes on the background already on the view rather than on a
                        // fresh drawable, mutated first so other buttons sharing its state keep their colour.
                        val drawable = DrawableCompat.wrap(itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background).mutate()
                        DrawableCompat.setTint(drawable, promotion.entryAvailableButtonHexCode.toColorOrWhite())
                    }

                    // The click changes only this row's views, and the header keeps its count
                    // until update runs again; the background job is skipped if the activity or
                    // its job manager is gone.
                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setOnClickListener {
                        // Shows one more than the stored count, e.g. 4 earned entries become "YOU
                        // HAVE 5 ENTRIES".
                        itemView.findViewById<AnimatedGradientTextView>(R.id.tvEntriesCount).setText("YOU HAVE " + promotion.earnedEntriesForNextDrawingDate?.plus(1) + " ENTRIES")
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).text = "BONUS CLAIMED"
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background = ContextCompat.getDrawable(activityWeakRef!!.get()!!, R.drawable.rounded_corner_green)
                        // The claimed button takes no further taps.
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setOnClickListener(null)

                        activityWeakRef?.get()?.jobManager?.addJobInBackground(DoRedeemPromotionJob(promotion.promotionId!!))

                    }

                } else {
                    // Already-claimed rows get the claimed look and lose any listener a recycled
                    // row may still hold.
                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).text = "BONUS CLAIMED"
                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setOnClickListener(null)

                    if (promotion.entryClaimedTextHexCode.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(Color.WHITE)
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(promotion.entryClaimedTextHexCode.toColorOrWhite())

                    }
                    // Mirrors the eligible branch, with green as the default claimed background.
                    if (promotion.entryClaimedButtonHexCode.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background = ContextCompat.getDrawable(activityWeakRef!!.get()!!, R.drawable.rounded_corner_green)
                    } else {
                        val drawable = DrawableCompat.wrap(itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background).mutate()
                        DrawableCompat.setTint(drawable, promotion.entryClaimedButtonHexCode.toColorOrWhite())



                    }
                }

            } else {
                // Promotions that are not interval-redeemable hide the button entirely.
                itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).visibility = View.GONE
            }

            if (promotion.nextDrawingDate != null) {
                // Passes the time left in milliseconds; a drawing already past gives a negative
                // value, which refreshTimer handles.
                refreshTimer(promotion.nextDrawingDate!! - System.currentTimeMillis())
            }
            if (promotion.wrapperHexCode != null) {
                // A set wrapper colour is used, with Color.BLACK as the fallback passed in; without
                // one the card has the layout's colour.
                itemView.findViewById<CardView>(R.id.cvBg).setCardBackgroundColor(promotion.wrapperHexCode.toColorOrDefault(Color.BLACK))
            } else {
                itemView.findViewById<CardView>(R.id.cvBg).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.b))
            }
        }

        /**
         * Picks the display from whole days left, each unit truncated: 4 or more days shows only
         * days, 1 to 3 days shows days and hours, under a day runs the live countdown, and 0 or
         * less shows a stopped zero countdown. Example: 100,000,000 ms is 100,000 s, 1,666 min, 27
         * h and 1 day, so hours_left is 3 and the text is "DRAWING IN 1 DAYS 3 HOURS".
         */
        fun refreshTimer(leftTimeMilliseconds: Long) {
            if (leftTimeMilliseconds > 0) {
                val seconds = leftTimeMilliseconds / 1000
                val minutes = seconds / 60
                val hours = minutes / 60
                val days = hours / 24
                // The text-only branches stop and hide the countdown so that a timer still running
                // on a recycled row is not shown.
                if (days > 3) {
                    itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN $days DAYS"

                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).stop()
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.GONE
                } else if (1 <= days && days < 4) {
                    val hours_left = hours - (days * 24)
                    // Minutes past the last whole hour; when hours_left is 0 the text uses total
                    // hours instead, e.g. 1 day 0 h 5 min shows "DRAWING IN 24 HOURS 5 MINS".
                    val minutes_left = minutes - (hours * 60)
                    if (hours_left.toInt() == 0) {
                        itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN $hours HOURS $minutes_left MINS"

                    } else {
                        itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN $days DAYS $hours_left HOURS"

                    }
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).stop()
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.GONE

                } else {
                    // Under 24 hours the countdown hides days and shows hours, minutes and
                    // seconds, ticking down from the remaining time.
                    val dynamicConfigBuilder = DynamicConfig.Builder()
                            .setSuffixHour("h ")
                            .setShowDay(false)
                            .setShowHour(true)
                            .setShowMinute(true)
                            .setShowSecond(true)
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).dynamicShow(dynamicConfigBuilder.build())

                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).start(leftTimeMilliseconds)
                    itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN "
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.VISIBLE


                }

            } else {
                // At or past the drawing time the countdown is frozen at zero rather than hidden.
                itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).stop()
                itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).allShowZero()
                itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN "
                itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.VISIBLE

            }
        }

    }
}
