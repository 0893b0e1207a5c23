/*
 * Fetches the current user's promotions, mirrors them into the local Promotion table, then posts
 * FetchedPromotionsEvent. The request runs synchronously on the job's thread. On success the table
 * is cleared and rebuilt in a single Realm transaction keyed by promotionId. On a non-success
 * status the job throws instead of posting.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedPromotionsEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Promotion
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * The job only runs with network. singleInstanceBy "get-promos" keeps one waiting instance, and
 * the group makes these jobs run one at a time.
 */
class GetPromotionsJob : BaseJob( Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-promos").groupBy("get-promos")) {
    override fun onAdded() {
    }

    override fun onRun() {
        Realm.getDefaultInstance().use { realm ->
            println("ZZ get promo job run")
            val response = getPeService().getPromotions(UserPref.userId).execute()
            val responseJson = response.body()!!
            println("ZZ done request? success? ${response.isSuccessful}")
            if (response.isSuccessful) {
                realm.executeTransaction { transactionRealm ->
                    transactionRealm.delete(Promotion::class.java)
                    for (promotion in responseJson.promotions) {
                        var promotionDb = transactionRealm.where(Promotion::class.java)
                            .equalTo("promotionId", promotion.promotionId).findFirst()
                        // A fresh row is created with promotionId as its primary key. An existing
                        // row is only found here when the response repeats an id, and then the
                        // later entry's non-null fields are merged into it.
                        if (promotionDb == null) {
                            promotionDb = transactionRealm.createObject(Promotion::class.java, promotion.promotionId)
                        }
                        // Each field is copied only when the response carries it. The row was
                        // normally just created, so a null field keeps the new object's default
                        // rather than any value stored before this run.
                        if (promotion.promotionName != null) promotionDb!!.promotionName = promotion.promotionName
                        if (promotion.imageUrl != null) promotionDb!!.imageUrl = promotion.imageUrl
                        if (promotion.nextDrawingDate != null) promotionDb!!.nextDrawingDate = promotion.nextDrawingDate
                        if (promotion.earnedEntriesForNextDrawingDate != null) promotionDb!!.earnedEntriesForNextDrawingDate = promotion.earnedEntriesForNextDrawingDate
                        if (promotion.entriesInLastDrawing != null) promotionDb!!.entriesInLastDrawing = promotion.entriesInLastDrawing
                        if (promotion.wrapperHexCode != null) promotionDb!!.wrapperHexCode = promotion.wrapperHexCode
                        if (promotion.promotionType != null) promotionDb!!.promotionType = promotion.promotionType
                        if (promotion.isFreeEntryEligible != null) promotionDb!!.isFreeEntryEligible = promotion.isFreeEntryEligible
                        if (promotion.promotionStartMillis != null) promotionDb!!.promotionStartMillis = promotion.promotionStartMillis
                        if (promotion.promotionEndMillis != null) promotionDb!!.promotionEndMillis = promotion.promotionEndMillis
                        if (promotion.lastAwardedFreeEntryMillis != null) promotionDb!!.lastAwardedFreeEntryMillis = promotion.lastAwardedFreeEntryMillis
                        if (promotion.nextAwardedFreeEntryMillis != null) promotionDb!!.nextAwardedFreeEntryMillis = promotion.nextAwardedFreeEntryMillis
                        if (promotion.entryAvailableButtonHexCode != null) promotionDb!!.entryAvailableButtonHexCode = promotion.entryAvailableButtonHexCode
                        if (promotion.entryAvailableTextHexCode != null) promotionDb!!.entryAvailableTextHexCode = promotion.entryAvailableTextHexCode
                        if (promotion.entryClaimedButtonHexCode != null) promotionDb!!.entryClaimedButtonHexCode = promotion.entryClaimedButtonHexCode
                        if (promotion.entryClaimedTextHexCode != null) promotionDb!!.entryClaimedTextHexCode = promotion.entryClaimedTextHexCode
                        transactionRealm.copyToRealmOrUpdate(promotionDb)
                    }
                }
                // The transaction has already committed when this is posted, so subscribers that
                // query Promotion see the new rows.
                EventBus.getDefault().post(FetchedPromotionsEvent())
            } else {
                // A non-success status ends the run here with no database change and no event.
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
