/*
 * Background job that reports one flash message as seen to the server and, only if the request
 * succeeds, marks the stored Realm copy seen.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.FlashMessage
import io.realm.Realm

/**
 * Sets a notification seen
 */
class SetNotificationSeenJob(
    private val flashMessageId: Long
) : BaseJob(
    Params(JobPriority.MEDIUM)
        .requireNetwork().groupBy("set-notification-seen")
) {

    @Throws(Throwable::class)
    override fun onRun() {
        // execute() runs the request synchronously on the job thread, so local state changes only
        // after the server accepts it.
        if (peService.setFlashMessageSeen(UserPref.userId, flashMessageId)
                .execute().isSuccessful) {
            // set seen
            Realm.getDefaultInstance().use {
                it.executeTransaction { tRealm ->
                    FlashMessage.getById(tRealm, flashMessageId)?.let { flashMessage ->
                        flashMessage.isSeen = true
                        tRealm.copyToRealmOrUpdate(flashMessage)
                    }
                }
            }
        } else {
            // Throwing reports the failed request to the job queue instead of returning normally.
            throw Throwable()
        }
    }

    override fun onAdded() {
        // do nothing
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        // do nothing
    }
}
