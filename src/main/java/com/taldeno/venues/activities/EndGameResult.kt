package com.taldeno.venues.activities

/**
 * What a game's page reports when it ends; sent with the game's completion.
 */
class EndGameResult(val gameFinishedResult: String, val gameFinishedSelections: String, val gameFinishedDateTimeEpoch: Long)
