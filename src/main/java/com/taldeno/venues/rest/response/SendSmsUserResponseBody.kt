/*
 * Holds a single userId string, declared non-nullable.
 */
package com.taldeno.venues.rest.response

class SendSmsUserResponseBody(val userId: String)
