package com.taldeno.venues.events

/**
 * Posted when a request fails with anything but 401.
 */
class UnsuccessfulNetworkRequestEvent
