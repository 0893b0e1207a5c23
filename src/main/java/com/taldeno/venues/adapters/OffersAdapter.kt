/*
 * Shows the user's offers as flip cards in a RecyclerView, and queues a redeem job when a card is
 * tapped. The list is replaced wholesale through update(), and every item is bound by
 * RewardViewHolder. The front shows the offer image, text, background colour and a redeemed
 * overlay. Where the offer has a QR code image, a tap flips the card instead.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.utils.MDUtil
import com.orhanobut.dialogplus.DialogPlus
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.jobs.DoRedeemOfferJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import com.squareup.picasso.Picasso
import com.wajahatkarim3.easyflipview.EasyFlipView

import io.realm.RealmResults

import java.lang.ref.WeakReference

/**
 * The activity is held weakly, so a tap after the activity is gone queues no job.
 */
class OffersAdapter(var activityWeakRef: WeakReference<BaseActivity>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dialog: DialogPlus? = null

    var offersList: MutableList<Offers> = mutableListOf()

    private val VIEW_TYPE_REDEEM = 1

    /**
     * Copies the Realm results into a plain list and redraws every row.
     */
    fun update(offers: RealmResults<Offers>) {
        offersList.clear()
        offersList.addAll(offers)
        println("ZZ set offers LIST , size: ${offersList.size}")
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_offer, parent, false)
        return RewardViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = offersList[position]
        (holder as RewardViewHolder).bindView(item)
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    /**
     * Every row uses the same layout, so a single constant view type is returned.
     */
    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_REDEEM
    }


    inner class RewardViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {


        /**
         * Views are looked up with findViewById on every bind. Recycled rows therefore always get
         * their overlay, colour and click listener reset here.
         */
        fun bindView(offer: Offers) {

            // A target height of 0 keeps the aspect ratio at the device width, and onlyScaleDown
            // stops small images being enlarged.
            Picasso.get()
                .load(offer.thumbnailImgUrl)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown()
                .into(itemView.findViewById<ImageView>(R.id.ivOffer))

            Picasso.get()
                .load(offer.qrCodeImgUrl)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown()
                .into(itemView.findViewById<ImageView>(R.id.ivOfferQR))

            itemView.findViewById<TextView>(R.id.tvOfferText).text =
                offer.displayText?.uppercase()
            itemView.findViewById<TextView>(R.id.tvTitleText).text = offer.titleText

            // Redeemed is nullable, so null counts as not redeemed and hides the overlay.
            if(offer.redeemed == true) {
                itemView.findViewById<RelativeLayout>(R.id.redeemedOverlay).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RelativeLayout>(R.id.redeemedOverlay).visibility = View.GONE
            }


            // Redeeming by tap only happens when the offer is not yet redeemed and allows
            // redeem-with-touch.
            itemView.setOnClickListener {

                val offerId = offer.playerOfferId
                val redeemedStatus = offer.redeemed

                if(redeemedStatus != true) {

                    if (offer.redeemWithTouch == true) {

                        activityWeakRef
                            ?.get()
                            ?.jobManager
                            ?.addJobInBackground(
                                DoRedeemOfferJob(
                                    offerId!!
                                )
                            )

                    }
                }

            }

            // When a QR code image exists, this listener replaces the redeem listener above.
            // Tapping then only flips the card and queues no redeem job.
            if(!offer.qrCodeImgUrl.isNullOrBlank()) {

                itemView.setOnClickListener {

                    itemView.findViewById<EasyFlipView>(R.id.offerFlipView).flipTheView()

                }


            }

            // A hex code that cannot be parsed falls back to black. A missing or blank hex code
            // uses the app colour resource instead.
            if(!offer.wrapperHexCode.isNullOrBlank()) {
                itemView.findViewById<CardView>(R.id.cvFrontView)
                    .setCardBackgroundColor(offer.wrapperHexCode.toColorOrDefault(Color.BLACK))

            } else {
                itemView.findViewById<CardView>(R.id.cvFrontView).setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.b))
            }


            // Once the front card is laid out, give the back card the same height
            with(MDUtil) {
                itemView.findViewById<CardView>(R.id.cvFrontView).waitForHeight {
                    val backLayoutParams = itemView.findViewById<CardView>(R.id.cvBackView).layoutParams
                    backLayoutParams.height = itemView.findViewById<CardView>(R.id.cvFrontView).measuredHeight
                    itemView.findViewById<CardView>(R.id.cvBackView).layoutParams = backLayoutParams
                }
            }



        }

    }
}
