/*
 * Represents an ad load or show failure as a numeric code and a readable message. A caller may
 * pass its own message; otherwise the code picks a default text. The companion holds shared,
 * ready-made instances for the common codes.
 */
package com.cleversolutions.ads

/**
 * A load or show error: a code and its message, a default text per code when none is given.
 */
open class AdError(val code: Int, message: String? = null) {

    /**
     * A null message falls back by code: AdError(3) reads "No fill", AdError(10, null) reads
     * "Invalid configuration", and an unlisted code such as 0 or 5 reads "Internal error".
     */
    val message: String = message ?: when (code) {
        EXPIRED_CODE -> "Ad expired"
        NOT_READY_CODE -> "Ad not ready"
        NO_FILL_CODE -> "No fill"
        NOT_INITIALIZED_CODE -> "Not initialized"
        REACHED_CAP_CODE -> "Reached cap"
        TIMEOUT_CODE -> "Timeout"
        NO_CONNECTION_CODE -> "No internet connection"
        10 -> "Invalid configuration"
        13 -> "No activity to show in"
        else -> "Internal error"
    }

    /**
     * Prints, for example, AdError(8, Timeout).
     */
    override fun toString(): String = "AdError($code, $message)"

    companion object {
        private const val EXPIRED_CODE = 1
        private const val NOT_READY_CODE = 2
        private const val NO_FILL_CODE = 3
        private const val NOT_INITIALIZED_CODE = 4
        private const val REACHED_CAP_CODE = 6
        private const val TIMEOUT_CODE = 8
        private const val NO_CONNECTION_CODE = 9

        /**
         * These are shared instances, so adapters that return them report the same object for
         * every failure of that kind.
         */
        @JvmField val EXPIRED = AdError(EXPIRED_CODE)
        @JvmField val NOT_READY = AdError(NOT_READY_CODE)
        @JvmField val NO_FILL = AdError(NO_FILL_CODE)
        @JvmField val NOT_INITIALIZED = AdError(NOT_INITIALIZED_CODE)
        @JvmField val REACHED_CAP = AdError(REACHED_CAP_CODE)
        @JvmField val TIMEOUT = AdError(TIMEOUT_CODE)
        @JvmField val NO_CONNECTION = AdError(NO_CONNECTION_CODE)
    }
}
