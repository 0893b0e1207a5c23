package com.taldeno.venues.utilities

import android.content.res.Resources

/**
 * Density-independent pixels to pixels at the device's density.
 */
fun dpToPixels(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

// Same JVM signature as the function above, so it takes another JVM name.
@JvmName("intDpToPixels")
fun Int.dpToPixels(): Int = dpToPixels(this)
