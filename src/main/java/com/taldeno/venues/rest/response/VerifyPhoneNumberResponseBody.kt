/*
 * Holds two nullable flags: whether the number was found and whether it is unique.
 */
package com.taldeno.venues.rest.response

class VerifyPhoneNumberResponseBody(val foundNumber: Boolean?, val isUnique: Boolean?)
