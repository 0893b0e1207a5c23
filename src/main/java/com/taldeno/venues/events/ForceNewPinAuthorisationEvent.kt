package com.taldeno.venues.events

/**
 * Posted when the server answers 401: the PIN must be entered again.
 */
class ForceNewPinAuthorisationEvent
