/*
 * Wraps a list of Offers objects under the offers name.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Offers

class GetOffersResponse(val offers: List<Offers>)
