package com.taldeno.venues.events

/**
 * Posted after the about items are stored.
 */
class FetchedAboutItemEvent
