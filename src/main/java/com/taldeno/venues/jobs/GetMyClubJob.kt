/*
 * Fetches the club attractors for the stored user, replaces every stored Attractors row with them
 * in one Realm transaction, then posts FetchedClubPromosEvent. A failed response throws before the
 * transaction, so the stored table stays as it was and no event is posted. At most one get-myclub
 * job waits at a time, and those jobs run serially.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedClubPromosEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Attractors
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

class GetMyClubJob : BaseJob(
    Params(JobPriority.HIGH).requireNetwork()
        .singleInstanceBy("get-myclub").groupBy("get-myclub")
) {

    @Throws(Exception::class)
    public override fun onRun() {
        Realm.getDefaultInstance().use {

            val response = peService.getMyClub(UserPref.userId).execute()
            val responseJson = response.body()!!

            if (!response.isSuccessful) {
                throw Exception()
            }

            // Emptying the table first makes the stored set match the response. The lookup by
            // mobileAttractorId can then only match rows created earlier in this loop, so
            // duplicates in the response merge into one row.
            it.executeTransaction { realm ->
                realm.delete(Attractors::class.java)
                responseJson.attractors.forEach {
                    var attractors: Attractors? = realm.where(Attractors::class.java)
                        .equalTo("mobileAttractorId", it.mobileAttractorId)
                        .findFirst()

                    if (attractors == null) {
                        attractors = realm.createObject(Attractors::class.java, it.mobileAttractorId)
                    }

                    // Each of the eleven fields below is copied only when isNotNull() passes;
                    // otherwise a new row keeps the createObject default.
                    if (it.thumbnailS3Key.isNotNull()) {
                        attractors!!.thumbnailS3Key = it.thumbnailS3Key
                    }

                    if (it.displayText.isNotNull()) {
                        attractors!!.displayText = it.displayText
                    }

                    if (it.externalLinkUrl.isNotNull()) {
                        attractors!!.externalLinkUrl = it.externalLinkUrl
                    }

                    if (it.attractorType.isNotNull()) {
                        attractors!!.attractorType = it.attractorType
                    }

                    if (it.fullscreenS3Key.isNotNull()) {
                        attractors!!.fullscreenS3Key = it.fullscreenS3Key
                    }

                    if (it.timeCreatedAt.isNotNull()) {
                        attractors!!.timeCreatedAt = it.timeCreatedAt
                    }

                    if (it.startDateEpoch.isNotNull()) {
                        attractors!!.startDateEpoch = it.startDateEpoch
                    }

                    if (it.endDateEpoch.isNotNull()) {
                        attractors!!.endDateEpoch = it.endDateEpoch
                    }

                    if (it.dayVisibility.isNotNull()) {
                        attractors!!.dayVisibility = it.dayVisibility
                    }

                    if (it.sortKey.isNotNull()) {
                        attractors!!.sortKey = it.sortKey
                    }

                    if (it.venueID.isNotNull()) {
                        attractors!!.venueID = it.venueID
                    }

                    realm.copyToRealmOrUpdate(attractors)
                }
            }

            // The event is posted after executeTransaction returns, so a subscriber that queries
            // Attractors sees the committed rows.
            EventBus.getDefault().post(FetchedClubPromosEvent())

        }
    }

    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }


}
