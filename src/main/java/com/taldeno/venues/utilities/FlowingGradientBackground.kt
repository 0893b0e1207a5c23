/*
 * Works as a builder: each setter returns the instance for chaining, and start applies the stored
 * values to the layout.
 */
package com.taldeno.venues.utilities

import android.graphics.drawable.AnimationDrawable
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Sets an animation-list drawable as a layout's background and runs it, cross-fading each frame
 * into the next.
 */
class FlowingGradientBackground {
    private var backgroundResource = 0
    private var layout: ConstraintLayout? = null
    /**
     * Milliseconds, used for both the enter and the exit fade of each frame.
     */
    private var duration = 4000

    fun setBackgroundResource(resId: Int) = apply { backgroundResource = resId }

    fun onConstraintLayout(layout: ConstraintLayout) = apply { this.layout = layout }

    fun setTransitionDuration(duration: Int) = apply { this.duration = duration }

    fun start() {
        // start must follow onConstraintLayout, or this throws a NullPointerException.
        val layout = layout!!
        layout.setBackgroundResource(backgroundResource)
        (layout.background as AnimationDrawable).apply {
            setEnterFadeDuration(duration)
            setExitFadeDuration(duration)
            start()
        }
    }
}
