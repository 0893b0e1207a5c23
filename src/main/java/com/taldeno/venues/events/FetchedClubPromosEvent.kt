package com.taldeno.venues.events

/**
 * Posted after the club attractors are stored.
 */
class FetchedClubPromosEvent
