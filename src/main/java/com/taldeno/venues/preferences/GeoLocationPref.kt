/*
 * Kotpref-backed preference object that currently declares no stored values.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

object GeoLocationPref : KotprefModel() {
}
