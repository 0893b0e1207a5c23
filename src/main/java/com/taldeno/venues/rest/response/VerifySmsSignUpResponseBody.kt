/*
 * Holds a nullable userId and a nullable verificationId.
 */
package com.taldeno.venues.rest.response

class VerifySmsSignUpResponseBody(val userId: String?, val verificationId: Int?)
