/*
 * Creates games 601 and 603, both playable one hour from now. It then runs ResetGamePlayableJob
 * for game 603, after injecting the job's dependencies through App's activity component. Only game
 * 603's playable time must become null; game 601 keeps its time.
 */
package com.taldeno.venues

import com.taldeno.venues.jobs.ResetGamePlayableJob
import com.taldeno.venues.storage.Game
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test

class ResetGamePlayableJobTest : AppTestBase() {
    @Test
    fun clearsTheGamesPlayableTime() {
        val later = System.currentTimeMillis() + 3_600_000
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r -> listOf(601L, 603L).forEach { r.createObject(Game::class.java, it).epochTimePlayableAt = later } }
        ResetGamePlayableJob(603).also { App.activityComponent.inject(it) }.onRun()
        assertEquals(listOf(later, null), listOf(601L, 603L).map { Game.getById(it, realm)!!.epochTimePlayableAt })
    }
}
