/*
 * Immutable holder of a mobile number paired with a venue id.
 */
package com.taldeno.venues.rest.request

class VerifyPhoneNumberRequestBody(val mobile: String, val venueId: Int)
