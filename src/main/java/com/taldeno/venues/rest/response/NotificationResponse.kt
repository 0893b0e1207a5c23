/*
 * Wraps a list of FlashMessage objects under the messages name.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.FlashMessage

class NotificationResponse(val messages: List<FlashMessage>)
