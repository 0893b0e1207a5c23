/*
 * Redeems one player offer on the server, then flags the matching local Offers row as redeemed.
 * Only one waiting job per offer id is kept, and redeem-offer jobs run one at a time.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import io.realm.Realm

class DoRedeemOfferJob(private val playerOfferId: Long) : BaseJob(
    Params(JobPriority.HIGH).requireNetwork()
        .singleInstanceBy("redeem-offer-$playerOfferId").groupBy("redeem-offer")
) {
    @Throws(Throwable::class)
    public override fun onRun() {
        val response = peService.redeemPlayerOffer(UserPref.userId, playerOfferId).execute()
        // Throwing here ends the run before Realm is opened, so the row is flagged only after the
        // server accepts the redemption.
        if (!response.isSuccessful) {
            throw Throwable()
        }

        Realm.getDefaultInstance().use {
            it.executeTransaction {
                val offers = it.where(Offers::class.java).equalTo("playerOfferId", playerOfferId).findFirst()
                    ?: return@executeTransaction
                offers.redeemed = true
                it.copyToRealmOrUpdate(offers)
            }
        }
    }

    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }

}
