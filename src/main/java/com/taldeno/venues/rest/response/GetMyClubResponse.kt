/*
 * Wraps a list of Attractors objects under the attractors name.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Attractors

class GetMyClubResponse(val attractors: List<Attractors>)
