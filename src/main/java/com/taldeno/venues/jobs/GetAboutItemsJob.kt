/*
 * Downloads the app's about links for the stored user, replaces every stored AboutLink with them
 * in one Realm transaction, then posts FetchedAboutItemEvent. The event is posted only after the
 * transaction has committed, so subscribers read the new rows.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedAboutItemEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.AboutLink
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * The job shares the get-games group, so it runs serially with those jobs, and it has no
 * singleInstanceBy, so every add of this job runs.
 */
class GetAboutItemsJob : BaseJob(Params(JobPriority.HIGH).requireNetwork().groupBy("get-games")) {

    @Throws(Throwable::class)
    public override fun onRun() {
        Realm.getDefaultInstance().use {
            val response = peService.getAppAboutItems(UserPref.userId).execute()
            val responseJson = response.body()!!

            if (!response.isSuccessful) {
                throw Exception()
            }

            // Clearing the table first drops links the server no longer returns. The lookup below
            // can then only find a row created earlier in this loop, so a repeated
            // mobileAboutItemId updates that row instead of creating it again.
            it.executeTransaction { realm ->
                realm.delete(AboutLink::class.java)
                responseJson.appAboutItems.forEach {
                    var about: AboutLink? = realm.where(AboutLink::class.java)
                        .equalTo("mobileAboutItemId", it.mobileAboutItemId)
                        .findFirst()

                    if (about == null) {
                        about = realm.createObject(AboutLink::class.java, it.mobileAboutItemId)
                    }

                    if (it.venueID.isNotNull()) {
                        about!!.venueID = it.venueID
                    }

                    if (it.displayText.isNotNull()) {
                        about!!.displayText = it.displayText
                    }

                    if (it.externalLinkUrl.isNotNull()) {
                        about!!.externalLinkUrl = it.externalLinkUrl
                    }

                    if (it.timeCreatedAt.isNotNull()) {
                        about!!.timeCreatedAt = it.timeCreatedAt
                    }

                    realm.copyToRealmOrUpdate(about)
                }
            }

            EventBus.getDefault().post(FetchedAboutItemEvent())
        }
    }

    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }

}
