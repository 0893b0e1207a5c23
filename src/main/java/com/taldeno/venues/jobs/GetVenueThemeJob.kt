/*
 * Loads the venue's theme and feature settings, saves them into VenueConfigPref, then posts
 * AppThemeEvent so screens can restyle. Nothing is written to Realm; every result lands in
 * preferences. The endpoint is chosen by sign-up state at run time. A non-success status throws
 * before any preference changes.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.Config
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import org.greenrobot.eventbus.EventBus

/**
 * The job needs network, and the shared group makes queued theme fetches run one at a time. No
 * single-instance id is set.
 */
class GetVenueThemeJob : BaseJob(
    Params(BaseJob.JobPriority.HIGH).requireNetwork().groupBy("get-venue-theme")
) {

    override fun onAdded() {}

    override fun onRun() {
        // Signed-up users get their own theme; everyone else gets the theme for the app's venue id.
        val response = if (UserPref.isSignedUp) {
            getPeService().getUserVenueTheme(UserPref.userId).execute()
        } else {
            getPeService().getVenueTheme(BuildConfig.venueId).execute()
        }
        val responseJson = response.body()!!
        if (response.isSuccessful) {
            // GetVenueConfigJob also writes these same preferences, so whichever job finishes last
            // leaves its values.
            VenueConfigPref.minimumBuildCode = responseJson.androidMinBuildCode
            VenueConfigPref.appBannerUpdateIntervalSecs = responseJson.appBannerUpdateIntervalSecs
            if (responseJson.statusPointsText != null) {
                VenueConfigPref.statusPointsText = responseJson.statusPointsText
            }
            if (responseJson.availablePointsSpendText != null) {
                VenueConfigPref.availablePointsSpendText = responseJson.availablePointsSpendText
            }
            if (responseJson.loginPageBottomText != null) {
                // The server text carries literal backslash-n pairs, and each pair becomes a real
                // line break. For example, Hi\nThere is stored as two lines.
                VenueConfigPref.loginPageBottomText = (
                    responseJson.loginPageBottomText.replace("\\n", "\n")
                )
            }
            if (responseJson.membershipCardTheme != null) {
                // The theme is stored upper-cased, so gold becomes GOLD. When the response has no
                // theme, the preference is reset to Config.MEMBERSHIP_CARD_PAGE_THEME rather than
                // keeping the old value.
                VenueConfigPref.membershipCardTheme = (
                    responseJson.membershipCardTheme.uppercase()
                )
            } else {
                VenueConfigPref.membershipCardTheme = Config.MEMBERSHIP_CARD_PAGE_THEME
            }
            // From here on, a null flag or banner field leaves the stored preference unchanged, so
            // an older value survives a response that omits it.
            if (responseJson.venueAppFeatures.enableBiometrics != null) {
                VenueConfigPref.enableBiometrics = (
                    responseJson.venueAppFeatures.enableBiometrics
                )
            }
            if (responseJson.venueAppFeatures.enableMembershipCard != null) {
                VenueConfigPref.enableMembershipCard = (
                    responseJson.venueAppFeatures.enableMembershipCard
                )
            }
            if (responseJson.networkConnectionConfig.topBannerMessage != null) {
                VenueConfigPref.topBannerMessage = (
                    responseJson.networkConnectionConfig.topBannerMessage
                )
            }
            if (responseJson.networkConnectionConfig.middleBannerHeader != null) {
                VenueConfigPref.middleBannerHeader = (
                    responseJson.networkConnectionConfig.middleBannerHeader
                )
            }
            if (responseJson.networkConnectionConfig.middleBannerMessage != null) {
                VenueConfigPref.middleBannerMessage = (
                    responseJson.networkConnectionConfig.middleBannerMessage
                )
            }
            if (responseJson.networkConnectionConfig.middleBannerDuration != null) {
                VenueConfigPref.middleBannerDuration = (
                    responseJson.networkConnectionConfig.middleBannerDuration
                )
            }
            EventBus.getDefault().post(AppThemeEvent())
        } else {
            println("YYYY Get Venue Theme Job NOT SUCCESSFUL")

            throw Exception()
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
