package com.taldeno.venues.jobs

/**
 * Used by the jobs to copy only the fields a response sends.
 */
fun Any?.isNotNull(): Boolean = this != null
