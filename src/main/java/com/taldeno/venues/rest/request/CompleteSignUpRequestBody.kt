/*
 * Holds the fields sent as the body when completing signup.
 */
package com.taldeno.venues.rest.request

class CompleteSignUpRequestBody(var mobileNumber: String, var venueId: Int, var verificationId: Int, var smsCode: String , var pinCode: String, var deviceType: String)
