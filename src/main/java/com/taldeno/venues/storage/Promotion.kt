/*
 * Realm model of a promotion keyed by promotionId, with drawing dates and entry counts, the
 * free-entry window and times, and the colour codes for its entry button and text.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey

open class Promotion : RealmObject() {
    @PrimaryKey
    var promotionId: Long? = null
    var promotionName: String? = null
    var imageUrl: String? = null
    var nextDrawingDate: Long? = null
    var earnedEntriesForNextDrawingDate: Int? = null
    var entriesInLastDrawing: Int? = null
    var wrapperHexCode: String? = null
    var promotionType: String? = null
    var isFreeEntryEligible: Boolean? = null
    var promotionStartMillis: Long? = null
    var promotionEndMillis: Long? = null
    var lastAwardedFreeEntryMillis: Long? = null
    var nextAwardedFreeEntryMillis: Long? = null
    var entryAvailableButtonHexCode: String? = null
    var entryAvailableTextHexCode: String? = null
    var entryClaimedButtonHexCode: String? = null
    var entryClaimedTextHexCode: String? = null

    companion object {
        /**
         * Promotions that end after now, in promotionId order.
         */
        fun getAllNonExpired(realm: Realm): RealmResults<Promotion> =
            realm.where(Promotion::class.java)
                .greaterThan("promotionEndMillis", System.currentTimeMillis())
                .sort("promotionId")
                .findAll()
    }
}
