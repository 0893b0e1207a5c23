package com.taldeno.venues.events

/**
 * Posted after GetVenueThemeJob has stored the venue theme.
 */
class AppThemeEvent
