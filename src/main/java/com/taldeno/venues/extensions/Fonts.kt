/*
 * Names the bundled font files and applies one to a TextView.
 */
package com.taldeno.venues.extensions

import android.graphics.Typeface
import android.widget.TextView

/**
 * The fonts bundled in assets/fonts.
 */
enum class Fonts(val assetPath: String) {
    LATO_REGULAR("fonts/Lato-Regular.ttf"),
    ARIMO_BOLD("fonts/Arimo-Bold.ttf"),
    OPEN_SANS_REGULAR("fonts/OpenSans-Regular.ttf"),
    NUNITO_BOLD("fonts/Nunito-Bold.ttf")
}

/**
 * Creates a new Typeface from the asset on every call, and a missing file throws.
 */
fun TextView.setFont(font: Fonts) {
    typeface = Typeface.createFromAsset(context.assets, font.assetPath)
}
