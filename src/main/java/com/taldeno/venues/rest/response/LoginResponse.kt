/*
 * Holds a User and an auth token, either of which may be null.
 */
package com.taldeno.venues.rest.response

class LoginResponse(val user: User?, val authToken: String?)
