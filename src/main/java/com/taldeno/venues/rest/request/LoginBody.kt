/*
 * Immutable holder of a single pin code string for login.
 */
package com.taldeno.venues.rest.request

class LoginBody(val pinCode: String)
