/*
 * Realm model of a banner keyed by mobileBannerId; HomeRVFragment loads its thumbnailS3Key image
 * and passes the id on to AttractorWebViewActivity on tap.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Banner : RealmObject() {
    @PrimaryKey
    var mobileBannerId: Long? = null
    var thumbnailS3Key: String? = null
    var externalLinkUrl: String? = null
    var fullscreenS3Key: String? = null
    var timeCreatedAt: Long? = null
    var venueID: Int? = null
    var timeUpdateddAt: Long? = null
    var startDateEpoch: Long? = null
    var endDateEpoch: Long? = null
    var dayVisibility: String? = null

    companion object {
        /**
         * Returns the single row with this primary key, or null when it is absent.
         */
        fun getById(id: Long, realm: Realm): Banner? =
            realm.where(Banner::class.java).equalTo("mobileBannerId", id).findFirst()
    }
}
