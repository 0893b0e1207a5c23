/*
 * Immutable holder of a finished game's token, result, selections and epoch time.
 */
package com.taldeno.venues.rest.request

class CompleteGameRequestBody(val gameToken: String, val gameFinishedResult: String, val gameFinishedSelections: String, val gameFinishedDateTimeEpoch: Long)
