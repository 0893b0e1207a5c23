package com.taldeno.venues.events

/**
 * Posted after GetVenueConfigJob has stored the venue configuration and banners.
 */
class AppConfigEvent
