/*
 * Realm model of an about-screen link keyed by mobileAboutItemId, with one lookup by id and one by
 * creation time.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

open class AboutLink : RealmObject() {
    @PrimaryKey
    var mobileAboutItemId: Long? = null
    var venueID: Int? = null
    var displayText: String? = null
    var externalLinkUrl: String? = null
    var timeCreatedAt: Long? = null

    companion object {
        /**
         * Returns null when no row has this id; because the field is the primary key, there is at
         * most one match.
         */
        fun getById(id: Long, realm: Realm): AboutLink? =
            realm.where(AboutLink::class.java).equalTo("mobileAboutItemId", id).findFirst()

        /**
         * Newest first.
         */
        fun getAllSortedByRecent(realm: Realm): RealmResults<AboutLink> =
            realm.where(AboutLink::class.java).sort("timeCreatedAt", Sort.DESCENDING).findAll()
    }
}
