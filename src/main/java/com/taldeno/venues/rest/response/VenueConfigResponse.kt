/*
 * Holds a venue's minimum Android build code, its banner interval in seconds, two point texts and
 * its Banner list.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Banner

class VenueConfigResponse(
    val androidMinBuildCode: Int,
    val appBannerUpdateIntervalSecs: Int,
    val statusPointsText: String?,
    val availablePointsSpendText: String?,
    val appBanners: List<Banner>
)
