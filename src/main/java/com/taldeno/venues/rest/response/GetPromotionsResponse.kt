/*
 * Wraps a list of Promotion objects under the promotions name.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Promotion

class GetPromotionsResponse(val promotions: List<Promotion>)
