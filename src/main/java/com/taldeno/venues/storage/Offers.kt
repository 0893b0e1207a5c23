/*
 * Realm model of a player offer keyed by playerOfferId, with images, texts, status flags, a
 * wrapper colour and a touch-redeem flag.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey

open class Offers : RealmObject() {
    @PrimaryKey
    var playerOfferId: Long? = null
    var thumbnailImgUrl: String? = null
    var titleText: String? = null
    var displayText: String? = null
    var expired: Boolean? = null
    var redeemed: Boolean? = null
    var qrCodeImgUrl: String? = null
    var fullscreenImgUrl: String? = null
    var wrapperHexCode: String? = null
    var redeemWithTouch: Boolean? = null

    companion object {
        /**
         * A null redeemed flag counts as not redeemed.
         */
        fun getAllNotRedeemed(realm: Realm): RealmResults<Offers> =
            realm.where(Offers::class.java).notEqualTo("redeemed", true).findAll()
    }
}
