/*
 * Kotpref-backed store for a user id, current geofence and last name.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

object GeoPref : KotprefModel() {
    var userId by longPref()
    var currentGeofence by stringPref()
    var lastName by stringPref()
}
