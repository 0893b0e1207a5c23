package com.taldeno.venues.events

/**
 * Posted after the games are stored.
 */
class FetchedGamesEvent
