/*
 * Immutable holder of a device type, a token and a venue id.
 */
package com.taldeno.venues.rest.request

class RegisterDeviceBody(val type: String, val token: String, val venueId: Int)
