/*
 * Holds the same build code, banner interval and point texts as the venue config, plus login text,
 * a card theme and two nested groups: feature flags and the texts and duration for
 * network-connection banners.
 */
package com.taldeno.venues.rest.response

class VenueThemeResponse(
    val androidMinBuildCode: Int,
    val appBannerUpdateIntervalSecs: Int,
    val statusPointsText: String?,
    val availablePointsSpendText: String?,
    val loginPageBottomText: String?,
    val membershipCardTheme: String?,
    val venueAppFeatures: VenueAppFeatures,
    val networkConnectionConfig: NetworkConnectionConfig
) {
    /**
     * Both flags are nullable Booleans, so an absent flag stays distinct from false.
     */
    class VenueAppFeatures(val enableBiometrics: Boolean?, val enableMembershipCard: Boolean?)

    class NetworkConnectionConfig(
        val topBannerMessage: String?,
        val middleBannerHeader: String?,
        val middleBannerMessage: String?,
        val middleBannerDuration: Long?
    )
}
