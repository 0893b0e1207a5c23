package com.taldeno.venues.events

/**
 * Posted after the flash message history is stored.
 */
class FlashMessageEvent
