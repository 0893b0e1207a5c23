/*
 * Wraps a list of AboutLink objects under the appAboutItems name.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.AboutLink

class GetAppAboutItemsResponse(val appAboutItems: List<AboutLink>)
