/*
 * Tags a home-list page with one of four kinds.
 */
package com.taldeno.venues.adapters

class PageModel(val type: Type) {
    enum class Type { PROMOTIONS, OFFERS, GAMES, MY_CLUB }
}
