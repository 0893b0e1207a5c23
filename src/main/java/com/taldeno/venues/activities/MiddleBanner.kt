package com.taldeno.venues.activities

import android.view.View
import com.taldeno.venues.R

/**
 * Fades in the middle connection banner; the caller fades it out and clears inAnimation.
 */
fun showMiddleBanner(activity: MainActivity) {
    activity.inAnimation = true
    activity.findViewById<View>(R.id.connectionMiddleContainer).apply {
        alpha = 0f
        visibility = View.VISIBLE
        animate().alpha(1f).setDuration(500L).start()
    }
}
