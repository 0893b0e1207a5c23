package com.taldeno.venues.events

/**
 * Posted after the offers are stored.
 */
class FetchedOffersEvent
