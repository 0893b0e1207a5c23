/*
 * Fetches venue configuration for the current user, stores its scalar settings in VenueConfigPref,
 * and replaces the local Banner table with the returned banners. It then posts AppConfigEvent. The
 * preference writes happen before the Realm transaction, so an exception inside the transaction
 * leaves the new preferences next to the old banners. A non-success response throws before
 * anything is stored.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.AppConfigEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.preferences.VenueConfigPref
import com.taldeno.venues.storage.Banner
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * No singleInstanceBy is set, so several copies can be queued. The shared group still runs them
 * one at a time.
 */
class GetVenueConfigJob : BaseJob( Params(BaseJob.JobPriority.HIGH).requireNetwork().groupBy("get-venue-config")) {
    override fun onAdded() {
    }

    override fun onRun() {
        Realm.getDefaultInstance().use { realm ->
            val response = getPeService().getVenueConfig(UserPref.userId).execute()
            val responseJson = response.body()!!
            if (response.isSuccessful) {
                // These two values are overwritten on every success. The two text settings below
                // keep their previous value when the response omits them.
                VenueConfigPref.minimumBuildCode = responseJson.androidMinBuildCode
                VenueConfigPref.appBannerUpdateIntervalSecs = responseJson.appBannerUpdateIntervalSecs
                if (responseJson.statusPointsText != null) VenueConfigPref.statusPointsText = responseJson.statusPointsText
                if (responseJson.availablePointsSpendText != null) VenueConfigPref.availablePointsSpendText = responseJson.availablePointsSpendText

                realm.executeTransaction { transactionRealm ->
                    transactionRealm.delete(Banner::class.java)
                    for (banner in responseJson.appBanners) {
                        var bannerDb = transactionRealm.where(Banner::class.java)
                            .equalTo("mobileBannerId", banner.mobileBannerId).findFirst()
                        if (bannerDb == null) {
                            bannerDb = transactionRealm.createObject(Banner::class.java, banner.mobileBannerId)
                        }
                        if (banner.thumbnailS3Key != null) bannerDb!!.thumbnailS3Key = banner.thumbnailS3Key
                        if (banner.externalLinkUrl != null) bannerDb!!.externalLinkUrl = banner.externalLinkUrl
                        if (banner.fullscreenS3Key != null) bannerDb!!.fullscreenS3Key = banner.fullscreenS3Key
                        if (banner.timeCreatedAt != null) bannerDb!!.timeCreatedAt = banner.timeCreatedAt
                        if (banner.venueID != null) bannerDb!!.venueID = banner.venueID
                        if (banner.timeUpdateddAt != null) bannerDb!!.timeUpdateddAt = banner.timeUpdateddAt
                        if (banner.startDateEpoch != null) bannerDb!!.startDateEpoch = banner.startDateEpoch
                        if (banner.endDateEpoch != null) bannerDb!!.endDateEpoch = banner.endDateEpoch
                        if (banner.dayVisibility != null) bannerDb!!.dayVisibility = banner.dayVisibility

                        transactionRealm.copyToRealmOrUpdate(bannerDb)
                    }

                }
            } else {

                throw Exception()
            }
        }
        println("YYY send AppConfigEvent")
        // This is reached only after the Realm block has closed and only when nothing above threw.
        EventBus.getDefault().post(AppConfigEvent())

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
