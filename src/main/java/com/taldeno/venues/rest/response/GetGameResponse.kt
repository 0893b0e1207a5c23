/*
 * Holds a game token and a game code, both nullable.
 */
package com.taldeno.venues.rest.response

class GetGameResponse(val gameToken: String?, val gameCode: String?)
