/*
 * Clears a stored game's epochTimePlayableAt inside a Realm transaction, finding the game by the
 * id given at construction.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.storage.Game
import io.realm.Realm

class ResetGamePlayableJob( private val gameId : Long) : BaseJob( Params(BaseJob.JobPriority.HIGH).requireNetwork().groupBy("reset-game")) {
    override fun onAdded() {
    }

    override fun onRun() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { transactionRealm ->
                val game = Game.getById(gameId, transactionRealm)
                // An unknown id changes nothing and does not fail.
                if (game != null) {
                    game.epochTimePlayableAt = null
                }
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
