/*
 * Fetches the game list for the stored user, replaces all stored Game rows with it in one Realm
 * transaction, then posts FetchedGamesEvent. At most one get-games job waits at a time, and it
 * runs serially with the other jobs in the get-games group.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedGamesEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Game
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

class GetGamesJob : BaseJob(
    Params(JobPriority.HIGH).requireNetwork()
        .singleInstanceBy("get-games").groupBy("get-games")
) {


    @Throws(Exception::class)
    public override fun onRun() {
        Realm.getDefaultInstance().use {

            val response = peService.getGames(UserPref.userId).execute()
            val responseJson = response.body()!!

            if (!response.isSuccessful) {
                throw Exception()
            }

            // The delete empties the table, so games the server drops disappear. The lookup by
            // gameId can then only find a row made earlier in this loop, which lets a duplicate
            // gameId update that row rather than create a second one.
            it.executeTransaction { realm ->
                realm.delete(Game::class.java)
                responseJson.games.forEach {
                    var game: Game? = realm.where(Game::class.java)
                        .equalTo("gameId", it.gameId)
                        .findFirst()

                    if (game == null) {
                        game = realm.createObject(Game::class.java, it.gameId)
                    }

                    // Each field is copied only when isNotNull() passes. A game with no prizeText
                    // keeps the value set by an earlier duplicate, or the createObject default.
                    if (it.thumbnailUrl.isNotNull()) {
                        game!!.thumbnailUrl = it.thumbnailUrl
                    }
                    if (it.name.isNotNull()) {
                        game!!.name = it.name
                    }
                    if (it.prizeText.isNotNull()) {
                        game!!.prizeText = it.prizeText
                    }
                    if (it.gameHexColor.isNotNull()) {
                        game!!.gameHexColor = it.gameHexColor
                    }
                    if (it.epochTimePlayableAt.isNotNull()) {
                        game!!.epochTimePlayableAt = it.epochTimePlayableAt
                    }
                    realm.copyToRealmOrUpdate(game)
                }

            }

            EventBus.getDefault().post(FetchedGamesEvent())
        }
    }

    override fun onAdded() {

    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }

}
