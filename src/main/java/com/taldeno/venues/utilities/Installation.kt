package com.taldeno.venues.utilities

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * An id for this install, kept in the file "INSTALLATION" in the app's files directory.
 */
object Installation {
    private const val INSTALLATION = "INSTALLATION"

    /**
     * The stored id, made on first use.
     */
    @Synchronized
    fun id(context: Context): String {
        val file = File(context.filesDir, INSTALLATION)
        if (!file.exists()) generateNewId(context)
        return file.readText()
    }

    /**
     * Replaces the stored id with a new one.
     */
    @Synchronized
    fun generateNewId(context: Context) {
        File(context.filesDir, INSTALLATION).writeText(UUID.randomUUID().toString())
    }
}
