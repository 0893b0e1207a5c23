package com.taldeno.venues.extensions

import android.graphics.Color

/**
 * Parses "#RRGGBB" (or "RRGGBB", "#AARRGGBB"); null, blank or invalid text gives defaultColor.
 */
fun String?.toColorOrDefault(defaultColor: Int): Int {
    val text = this?.trim()
    if (text.isNullOrEmpty()) return defaultColor
    return try {
        Color.parseColor(if (text.startsWith("#")) text else "#$text")
    } catch (e: IllegalArgumentException) {
        defaultColor
    }
}

fun String?.toColorOrWhite(): Int = toColorOrDefault(Color.WHITE)
