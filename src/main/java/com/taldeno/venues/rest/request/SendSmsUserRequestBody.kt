/*
 * Immutable holder of a mobile number, a venue id and a cmsPlayerId string.
 */
package com.taldeno.venues.rest.request

class SendSmsUserRequestBody(val mobile: String, val venueId: Int, val cmsPlayerId: String)
