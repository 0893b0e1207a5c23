package com.taldeno.venues.events

/**
 * Posted after the promotions are stored.
 */
class FetchedPromotionsEvent
