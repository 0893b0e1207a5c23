/*
 * Immutable record of venue id and name, app state and version, device brand and model, platform,
 * OS version and a timestamp.
 */
package com.taldeno.venues.rest.request

class RegisterAppStateBody(
    val venueId: Int,
    val appState: String,
    val appVersion: String,
    val venueName: String,
    val deviceBrand: String,
    val deviceModel: String,
    val platform: String,
    val osVersion: String,
    val timestamp: Long
)
