/*
 * Holds a nullable list of geofence items, each with a name and a coordinate list.
 */
package com.taldeno.venues.rest.response

class SearchGeofencesResponse(val geofences: List<GeofenceItem>?) {
    /**
     * location is [longitude, latitude].
     */
    class GeofenceItem(var name: String?, val location: List<Double>?)
}
