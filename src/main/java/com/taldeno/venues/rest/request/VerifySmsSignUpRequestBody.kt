/*
 * Holds the fields sent as the body when verifying the signup SMS.
 */
package com.taldeno.venues.rest.request

class VerifySmsSignUpRequestBody(var mobileNumber: String, var userId: String, var  smsCode: String, var venueId: Int)
