/*
 * Realm model of one attractor keyed by mobileAttractorId, with thumbnail and fullscreen keys,
 * text, link, type, date range, day visibility and sort key.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Attractors : RealmObject() {
    @PrimaryKey
    var mobileAttractorId: Long? = null
    var thumbnailS3Key: String? = null
    var displayText: String? = null
    var externalLinkUrl: String? = null
    var attractorType: String? = null
    var fullscreenS3Key: String? = null
    var timeCreatedAt: Long? = null
    var startDateEpoch: Long? = null
    var endDateEpoch: Long? = null
    var dayVisibility: String? = null
    var sortKey: Int? = null
    var venueID: Int? = null

    companion object {
        /**
         * Returns the row with this primary key, or null if none is stored.
         */
        fun getById(id: Long, realm: Realm): Attractors? =
            realm.where(Attractors::class.java).equalTo("mobileAttractorId", id).findFirst()
    }
}
