/*
 * Fetches the flash-message history for the stored user, rebuilds the stored FlashMessage table
 * from it in one Realm transaction, and posts FlashMessageEvent once the write has committed. A
 * failed response throws before any write. Only one waiting job of this kind is kept, and these
 * jobs run serially in their own group.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FlashMessageEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.FlashMessage
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

class GetNotificationMessageHistoryJob : BaseJob(
    Params(JobPriority.HIGH).requireNetwork()
        .singleInstanceBy("get-notification-history").groupBy("get-notification-history")
) {


    @Throws(Throwable::class)
    public override fun onRun() {
        Realm.getDefaultInstance().use {

            val response = peService.getFlashMessageHistory(UserPref.userId).execute()
            val responseJson = response.body()!!

            if (!response.isSuccessful) {
                throw Exception()
            }

            // Deleting all rows first removes messages the server no longer returns, and it also
            // removes local seen or dismissed state, which is then taken only from the response.
            it.executeTransaction { realm ->
                realm.delete(FlashMessage::class.java)
                responseJson.messages.forEach {
                    var notification: FlashMessage? = realm.where(FlashMessage::class.java)
                        .equalTo("flashMessageId", it.flashMessageId)
                        .findFirst()

                    // A row found here can only come from an earlier item in this response with
                    // the same flashMessageId. The non-null fields of the later item then
                    // overwrite that row's fields.
                    if (notification == null) {
                        notification =
                            realm.createObject(FlashMessage::class.java, it.flashMessageId)
                    }

                    if (it.userID.isNotNull()) {
                        notification!!.userID = it.userID
                    }

                    if (it.venueID.isNotNull()) {
                        notification!!.venueID = it.venueID
                    }

                    if (it.title.isNotNull()) {
                        notification!!.title = it.title
                    }

                    if (it.message.isNotNull()) {
                        notification!!.message = it.message
                    }

                    if (it.expiryTime.isNotNull()) {
                        notification!!.expiryTime = it.expiryTime
                    }

                    if (it.timeCreatedAt.isNotNull()) {
                        notification!!.timeCreatedAt = it.timeCreatedAt
                    }

                    if (it.isSeen.isNotNull()) {
                        notification!!.isSeen = it.isSeen
                    }

                    if (it.isDismissed.isNotNull()) {
                        notification!!.isDismissed = it.isDismissed
                    }

                    realm.copyToRealmOrUpdate(notification)
                }
            }

            // The event carries no data, so subscribers must query Realm for the messages.
            EventBus.getDefault().post(FlashMessageEvent())
        }
    }


    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
