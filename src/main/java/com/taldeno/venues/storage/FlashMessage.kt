/*
 * Realm model of a message keyed by flashMessageId, with nullable seen and dismissed flags and
 * lookups by id and for unseen messages.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

open class FlashMessage : RealmObject() {
    @PrimaryKey
    var flashMessageId: Long? = null
    var userID: String? = null
    var venueID: Int? = null
    var title: String? = null
    var message: String? = null
    var expiryTime: Long? = null
    var timeCreatedAt: Long? = null
    var isSeen: Boolean? = null
    var isDismissed: Boolean? = null

    companion object {
        fun getById(realm: Realm, id: Long?): FlashMessage? =
            realm.where(FlashMessage::class.java).equalTo("flashMessageId", id).findFirst()

        /**
         * Messages not yet seen, oldest first.
         */
        fun getAllUnseenOrderByOldest(realm: Realm): RealmResults<FlashMessage> =
            realm.where(FlashMessage::class.java)
                .equalTo("isSeen", false)
                .sort("timeCreatedAt", Sort.ASCENDING)
                .findAll()
    }
}
