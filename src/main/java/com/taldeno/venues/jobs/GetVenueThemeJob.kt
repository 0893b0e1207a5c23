package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.Config
import com.taldeno.venues.events.AppThemeEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import org.greenrobot.eventbus.EventBus

class GetVenueThemeJob : BaseJob(
    Params(BaseJob.JobPriority.HIGH).requireNetwork().groupBy("get-venue-theme")
) {

    override fun onAdded() {}

    override fun onRun() {
        // Signed-up users get their own theme; everyone else gets the theme for the fixed venue id
        // 5011.
        val response = if (UserPref.isSignedUp) {
            getPeService().getUserVenueTheme(UserPref.userId).execute()
        } else {
            getPeService().getVenueTheme(5011).execute()
        }
        val responseJson = response.body()!!
        if (response.isSuccessful) {
            // These four settings are also written by GetVenueConfigJob; whichever job finishes
            // last wins.
            VenueConfigPref.setMinimumBuildCode(responseJson.androidMinBuildCode)
            VenueConfigPref.setAppBannerUpdateIntervalSecs(responseJson.appBannerUpdateIntervalSecs)
            if (responseJson.statusPointsText != null) {
                VenueConfigPref.setStatusPointsText(responseJson.statusPointsText)
            }
            if (responseJson.availablePointsSpendText != null) {
                VenueConfigPref.setAvailablePointsSpendText(responseJson.availablePointsSpendText)
            }
            if (responseJson.loginPageBottomText != null) {
                // The text may carry a literal backslash followed by n. That pair is turned into a
                // real line break, so "Top\nBottom" shows on two lines.
                VenueConfigPref.setLoginPageBottomText(
                    responseJson.loginPageBottomText.replace("\\n", "\n")
                )
            }
            // Unlike the other fields, this preference is always overwritten: an uppercased server
            // value ("dark" becomes "DARK") or the Config default when absent.
            if (responseJson.membershipCardTheme != null) {
                VenueConfigPref.setMembershipCardTheme(
                    responseJson.membershipCardTheme.uppercase()
                )
            } else {
                VenueConfigPref.setMembershipCardTheme(Config.MEMBERSHIP_CARD_PAGE_THEME)
            }
            // Null feature flags and banner fields leave the previously stored preference
            // untouched.
            if (responseJson.venueAppFeatures.enableBiometrics != null) {
                VenueConfigPref.setEnableBiometrics(
                    responseJson.venueAppFeatures.enableBiometrics
                )
            }
            if (responseJson.venueAppFeatures.enableMembershipCard != null) {
                VenueConfigPref.setEnableMembershipCard(
                    responseJson.venueAppFeatures.enableMembershipCard
                )
            }
            if (responseJson.networkConnectionConfig.topBannerMessage != null) {
                VenueConfigPref.setTopBannerMessage(
                    responseJson.networkConnectionConfig.topBannerMessage
                )
            }
            if (responseJson.networkConnectionConfig.middleBannerHeader != null) {
                VenueConfigPref.setMiddleBannerHeader(
                    responseJson.networkConnectionConfig.middleBannerHeader
                )
            }
            if (responseJson.networkConnectionConfig.middleBannerMessage != null) {
                VenueConfigPref.setMiddleBannerMessage(
                    responseJson.networkConnectionConfig.middleBannerMessage
                )
            }
            if (responseJson.networkConnectionConfig.middleBannerDuration != null) {
                VenueConfigPref.setMiddleBannerDuration(
                    responseJson.networkConnectionConfig.middleBannerDuration
                )
            }
            // Posted only after every preference above is written. The failure branch throws
            // instead.
            EventBus.getDefault().post(AppThemeEvent())
        } else {
            println("YYYY Get Venue Theme Job NOT SUCCESSFUL")

            throw Exception()
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
