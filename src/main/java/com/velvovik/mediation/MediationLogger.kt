package com.velvovik.mediation

import android.util.Log
import com.velvovik.mediation.api.MediationAdFactory

/**
 * Anything that writes logs under its own tag.
 */
interface MediationLogger {
    val logTag: String
}

/**
 * Warnings and errors are always logged, the other levels only with the dev logs enabled.
 */
fun MediationLogger.isDebugLogEnabled(level: Int): Boolean {
    return level >= Log.WARN || MediationAdFactory.isDevLogsEnabled
}

/**
 * Logs at the given Log level, so Log.DEBUG is dropped unless isDevLogsEnabled is set.
 */
fun MediationLogger.debug(message: String, level: Int) {
    if (isDebugLogEnabled(level)) Log.println(level, logTag, message)
}
