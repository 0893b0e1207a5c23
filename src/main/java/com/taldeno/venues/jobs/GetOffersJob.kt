/*
 * Downloads the current user's offers, replaces the local Offers table with them, then posts
 * FetchedOffersEvent so listeners can reload. onRun makes the request synchronously and clears and
 * refills the table inside one Realm transaction. On a non-success status it throws, so no event
 * is posted.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * The job waits for network. singleInstanceBy keeps at most one waiting copy of it, and the shared
 * group runs such jobs one after another.
 */
class GetOffersJob : BaseJob( Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-offers").groupBy("get-offers")) {
    override fun onAdded() {
    }

    override fun onRun() {
        Realm.getDefaultInstance().use { realm ->
            val response = getPeService().getOffers(UserPref.userId).execute()
            val responseJson = response.body()!!
            if (response.isSuccessful) {
                realm.executeTransaction { transactionRealm ->
                    transactionRealm.delete(Offers::class.java)
                    for (offer in responseJson.offers) {
                        var offerDb = transactionRealm.where(Offers::class.java)
                            .equalTo("playerOfferId", offer.playerOfferId).findFirst()
                        // After the delete, this lookup only finds a row when the same
                        // playerOfferId came earlier in this response. That row is then reused,
                        // and later non-null fields overwrite it.
                        if (offerDb == null) {
                            offerDb = transactionRealm.createObject(Offers::class.java, offer.playerOfferId)
                        }
                        if (offer.thumbnailImgUrl != null) offerDb!!.thumbnailImgUrl = offer.thumbnailImgUrl
                        if (offer.titleText != null) offerDb!!.titleText = offer.titleText
                        if (offer.displayText != null) offerDb!!.displayText = offer.displayText
                        if (offer.expired != null) offerDb!!.expired = offer.expired
                        if (offer.redeemed != null) offerDb!!.redeemed = offer.redeemed
                        if (offer.qrCodeImgUrl != null) offerDb!!.qrCodeImgUrl = offer.qrCodeImgUrl
                        if (offer.fullscreenImgUrl != null) offerDb!!.fullscreenImgUrl = offer.fullscreenImgUrl
                        if (offer.wrapperHexCode != null) offerDb!!.wrapperHexCode = offer.wrapperHexCode
                        if (offer.redeemWithTouch != null) offerDb!!.redeemWithTouch = offer.redeemWithTouch
                        transactionRealm.copyToRealmOrUpdate(offerDb)
                    }
                }
                EventBus.getDefault().post(FetchedOffersEvent())
            } else {
                throw Exception()
            }
        }

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
