package com.taldeno.venues.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData

fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }

fun ViewGroup.contains(view: View): Boolean = indexOfChild(view) != -1

/**
 * The system status bar height in pixels, 0 when the system does not say.
 */
fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
}

/**
 * Shows the top banner while the device is offline, for as long as the activity lives. The
 * middle banner is shown by the activity itself when a request fails.
 */
fun setupConnectionListener(activity: AppCompatActivity, networkLiveData: LiveData<Boolean>, topContainer: View, middleContainer: View) {
    networkLiveData.observe(activity) { connected ->
        topContainer.visibility = if (connected) View.GONE else View.VISIBLE
    }
}
