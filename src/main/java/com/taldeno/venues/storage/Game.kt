/*
 * Realm model of a game keyed by gameId, with a thumbnail, name, prize text, colour and playable
 * time.
 */
package com.taldeno.venues.storage

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Game : RealmObject() {
    @PrimaryKey
    var gameId: Long? = null
    var thumbnailUrl: String? = null
    var name: String? = null
    var prizeText: String? = null
    var gameHexColor: String? = null
    var epochTimePlayableAt: Long? = null

    companion object {
        /**
         * Returns null when no game has this id.
         */
        fun getById(gameId: Long, realm: Realm): Game? =
            realm.where(Game::class.java).equalTo("gameId", gameId).findFirst()
    }
}
