/*
 * Venue settings persisted in SharedPreferences through Kotpref, where each property returns its
 * listed default until a value is written.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel
import com.taldeno.venues.Config

/**
 * Venue configuration values with their defaults.
 */
object VenueConfigPref : KotprefModel() {
    var minimumBuildCode by intPref(0)
    /**
     * The fallback comes from Config.BANNER_ROLLING_INTERVAL, so changing that constant affects
     * any user who has no stored value.
     */
    var appBannerUpdateIntervalSecs by intPref(Config.BANNER_ROLLING_INTERVAL)
    var statusPointsText by stringPref("STATUS POINTS")
    var membershipCardTheme by stringPref(Config.MEMBERSHIP_CARD_PAGE_THEME)
    var availablePointsSpendText by stringPref("Available Points Spend")
    var loginPageBottomText by stringPref("Your pin code is your in-venue kiosk pin code")
    /**
     * Both feature toggles read as false until a stored configuration enables them.
     */
    var enableBiometrics by booleanPref(false)
    var enableMembershipCard by booleanPref(false)

    // Internet Connectivity Banner
    var topBannerMessage by stringPref("You are offline, check your connection")
    var middleBannerHeader by stringPref("It looks like you're offline")
    var middleBannerMessage by stringPref("Check your internet connection and try again")
    var middleBannerDuration by longPref(1500)

}
