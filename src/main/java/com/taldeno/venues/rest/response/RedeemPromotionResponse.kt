/*
 * Holds the single Promotion returned, which may be null.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Promotion

class RedeemPromotionResponse(val promotion: Promotion?)
