/*
 * Wraps a list of Game objects under the games name.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Game

class GetGamesResponse(val games: List<Game>)
