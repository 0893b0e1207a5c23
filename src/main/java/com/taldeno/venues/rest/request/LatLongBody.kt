/*
 * Immutable pair of a latitude and a longitude, both Double values.
 */
package com.taldeno.venues.rest.request

class LatLongBody(val latitude: Double, val longitude: Double)
