/*
 * Fetches all geofences from the server and upserts them into Realm by name, setting their
 * coordinates from each location array. A failed response just returns without throwing. Rows are
 * never deleted here, so geofences missing from the response stay stored.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.storage.Geofence
import io.realm.Realm
import java.io.IOException

class GetGeofencesJob : BaseJob(
    Params(JobPriority.HIGH).requireNetwork().groupBy("register-location")
) {


    @Throws(IOException::class)
    public override fun onRun() {

        val response = peService.getGeofences().execute()

        if (!response.isSuccessful) {
            return
        }

        Realm.getDefaultInstance().use {

            it.executeTransaction { realm ->

                response.body()?.geofences!!.withIndex().forEach {

                    // Geofences named "Ze Offize" are stored under the venue name instead
                    if (it.value.name == "Ze Offize") {
                        it.value.name = "The Strand Hotel"
                    }

                    // The lookup runs after the rename, so a fence named Ze Offize updates the row
                    // stored as The Strand Hotel.
                    val geofence =
                        realm.where(Geofence::class.java).equalTo("name", it.value.name).findFirst()
                            ?: realm.createObject(Geofence::class.java, it.value.name)


                    if (it.value.location != null) {
                        // The location array is read as longitude at index 0 and latitude at index
                        // 1.
                        geofence.longitude = it.value.location!![0]
                        geofence.latitude = it.value.location!![1]
                    }
                }
            }
        }
    }

    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }

}
