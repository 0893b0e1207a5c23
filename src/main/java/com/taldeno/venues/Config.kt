/*
 * Holds app-wide constants and a few settable values: base URLs, banner and splash timings, the
 * membership-card theme and layout, and the drawables, alpha range and padding for the venue tier
 * status bar. The tier colour and ordering are read again from UserPref.tierLevel on every access,
 * so they always follow the stored tier.
 */
package com.taldeno.venues

import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.utilities.dpToPixels

object Config {


    val DEV_URL: String = "https://mobile-api.example/"
    val PROD_URL: String = "https://mobile-api.example/"

    const val BANNER_ROLLING_INTERVAL = 15
    // Dynamic theme
    val MEMBERSHIP_CARD_PAGE_THEME = "WHITE"
    val MEMBERSHIP_CARD_LAYOUT = R.layout.membership_card_default

    var SPLASH_SCREEN_LENGTH = 800L

    var PIN_LENGTH = 600

    // Drawable progress indicators for each venue tier (member, silver, gold, platinum, diamond)
    val VenueStatusBarDrawableList = listOf(
        R.drawable.clubparkview_tier_member,
        R.drawable.clubparkview_tier_silver,
        R.drawable.clubparkview_tier_gold,
        R.drawable.clubparkview_tier_platinum,
        R.drawable.clubparkview_tier_diamond,
    )

    val VenueStatusBarDrawable = R.drawable.baseline_brightness_1_white_24
    val VenueMinBgAlpha = 0.3
    val VenueMaxBgAlpha = 0.5
    val VenueStatusBarPadding = dpToPixels(4)


    /**
     * Levels 1 to 5 each map to their own hex colour. Any other level, such as 0 or 6, falls back
     * to white.
     */
    val VenueTierLevelColour: String get() = when (UserPref.tierLevel) {
        1 -> "#365E6E"
        2 -> "#B3B9BE"
        3 -> "#DAAF67"
        4 -> "#797882"
        5 -> "#8ACBE0"
        else -> "#FFFFFF"
    }

    val VenueTierLevelOrdering: Int get() = UserPref.tierLevel



}
