/*
 * Redeems a promotion on the server for the stored user, then merges the promotion returned in the
 * response body into the local Promotion row with the same promotionId. The server call comes
 * first, and a failed response throws before anything local changes. The merge runs in a single
 * Realm transaction and copies each response field only when isNotNull() passes, so fields the
 * server leaves out keep their stored values. The job params keep one waiting job per promotion id
 * and run all redeem-promo jobs one after another.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Promotion
import io.realm.Realm

class DoRedeemPromotionJob(private val promotionId: Long) : BaseJob(
    Params(JobPriority.HIGH).requireNetwork()
        .singleInstanceBy("redeem-promo-$promotionId").groupBy("redeem-promo")
) {


    @Throws(Throwable::class)
    public override fun onRun() {

        val response = peService.redeemPlayerPromotion(UserPref.userId, promotionId).execute()
        if (!response.isSuccessful) {
            throw Throwable()
        }

        Realm.getDefaultInstance().use {
            it.executeTransaction {
                // If no Promotion row with this id is stored, the transaction ends with nothing
                // written even though the server call already succeeded, and no new row is created
                // from the response.
                val promo = it.where(Promotion::class.java).equalTo("promotionId", promotionId).findFirst()
                    ?: return@executeTransaction
                val promotion = response.body()?.promotion

                // Each guarded assignment below follows the same rule: a field set in the response
                // overwrites the stored one, and an unset field keeps the stored value. For
                // example, a response without imageUrl keeps the image already stored.
                if (promotion!!.promotionName.isNotNull()) {
                    promo.promotionName = promotion.promotionName
                }

                if (promotion.imageUrl.isNotNull()) {
                    promo.imageUrl = promotion.imageUrl
                }

                if (promotion.nextDrawingDate.isNotNull()) {
                    promo.nextDrawingDate = promotion.nextDrawingDate
                }

                if (promotion.earnedEntriesForNextDrawingDate.isNotNull()) {
                    promo.earnedEntriesForNextDrawingDate = promotion.earnedEntriesForNextDrawingDate
                }

                if (promotion.entriesInLastDrawing.isNotNull()) {
                    promo.entriesInLastDrawing = promotion.entriesInLastDrawing
                }

                if (promotion.wrapperHexCode.isNotNull()) {
                    promo.wrapperHexCode = promotion.wrapperHexCode
                }

                if (promotion.promotionType.isNotNull()) {
                    promo.promotionType = promotion.promotionType
                }

                if (promotion.isFreeEntryEligible.isNotNull()) {
                    promo.isFreeEntryEligible = promotion.isFreeEntryEligible
                }

                if (promotion.promotionStartMillis.isNotNull()) {
                    promo.promotionStartMillis = promotion.promotionStartMillis
                }

                if (promotion.promotionEndMillis.isNotNull()) {
                    promo.promotionEndMillis = promotion.promotionEndMillis
                }

                if (promotion.lastAwardedFreeEntryMillis.isNotNull()) {
                    promo.lastAwardedFreeEntryMillis = promotion.lastAwardedFreeEntryMillis
                }

                if (promotion.nextAwardedFreeEntryMillis.isNotNull()) {
                    promo.nextAwardedFreeEntryMillis = promotion.nextAwardedFreeEntryMillis
                }

                if (promotion.entryAvailableButtonHexCode.isNotNull()) {
                    promo.entryAvailableButtonHexCode = promotion.entryAvailableButtonHexCode
                }

                if (promotion.entryAvailableTextHexCode.isNotNull()) {
                    promo.entryAvailableTextHexCode = promotion.entryAvailableTextHexCode
                }

                if (promotion.entryClaimedButtonHexCode.isNotNull()) {
                    promo.entryClaimedButtonHexCode = promotion.entryClaimedButtonHexCode
                }

                if (promotion.entryClaimedTextHexCode.isNotNull()) {
                    promo.entryClaimedTextHexCode = promotion.entryClaimedTextHexCode
                }

                // Writes the merged row back inside the same transaction, so all the field updates
                // commit together or not at all.
                it.copyToRealmOrUpdate(promo)
            }
        }
    }

    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }

}
