/*
 * Tells whether a service of the given class is running by comparing class names.
 */
package com.taldeno.venues.extensions

import android.app.ActivityManager
import android.content.Context

/**
 * getRunningServices is deprecated. Since Android O it lists only the caller's own services, which
 * covers this check.
 */
@Suppress("DEPRECATION")
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
}
