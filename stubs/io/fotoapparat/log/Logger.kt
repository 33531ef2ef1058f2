/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): where the camera writes what it does;
 * logcat() writes to the device log and loggers() hands each line to several loggers.
 */
package io.fotoapparat.log

import android.util.Log

fun interface Logger {
    fun log(message: String)
}

fun logcat(): Logger = Logger { message -> Log.d("Fotoapparat", message) }

fun loggers(vararg loggers: Logger): Logger = Logger { message ->
    loggers.forEach { it.log(message) }
}
