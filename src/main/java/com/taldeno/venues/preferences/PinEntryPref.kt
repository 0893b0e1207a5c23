/*
 * Persists a logged-in-today flag together with the day key it applies to.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

object PinEntryPref : KotprefModel() {
    var hasLoggedInToday by booleanPref(false)
    var dayStringKey by stringPref("")
}
