/*
 * Holds one User, which may be null when none is given.
 */
package com.taldeno.venues.rest.response

class GetUserResponse(val user: User?)
