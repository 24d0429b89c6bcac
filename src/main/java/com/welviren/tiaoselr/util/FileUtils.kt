package com.welviren.tiaoselr.util

import java.io.File

object FileUtils {

    /** Makes the folder (and its parents) if it is missing; says how that went, for the log. */
    @JvmStatic
    fun createFolder(path: String): String {
        val folder = File(path)
        return when {
            // A plain file at this path is not a directory, and mkdirs then fails.
            folder.isDirectory -> " exists"
            folder.mkdirs() -> " created"
            else -> " could not be created"
        }
    }
}
