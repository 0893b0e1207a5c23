/*
 * Realm model of one named point, keyed by its name string, with nullable latitude and longitude.
 */
package com.taldeno.venues.storage

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Geofence : RealmObject() {
    @PrimaryKey
    var name: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
}
