// Stand-in for the AppLovin MAX SDK: only the members this project calls; no network traffic.
package com.applovin.mediation.adapter

import com.applovin.mediation.MaxError

/**
 * An adapter's error: its MAX code and message, and the mediated network's code and message.
 */
class MaxAdapterError(
    override val code: Int,
    override val message: String,
    val mediatedNetworkErrorCode: Int = 0,
    override val mediatedNetworkErrorMessage: String = ""
) : MaxError {

    /** The MAX error [error] carrying the mediated network's code and message. */
    constructor(error: MaxAdapterError, mediatedNetworkErrorCode: Int, mediatedNetworkErrorMessage: String) :
        this(error.code, error.message, mediatedNetworkErrorCode, mediatedNetworkErrorMessage)

    override fun toString() = "MaxAdapterError($code, $message, $mediatedNetworkErrorCode, $mediatedNetworkErrorMessage)"

    // Codes taken from the MAX codes MaxError.toAdError() maps, so each one maps back to its
    // CAS error; internal and display failures fall to the generic code.
    companion object {
        val NO_FILL = MaxAdapterError(204, "No Fill")
        val NO_CONNECTION = MaxAdapterError(-1009, "No Connection")
        val TIMEOUT = MaxAdapterError(-1001, "Timeout")
        val AD_EXPIRED = MaxAdapterError(-5602, "Ad Expired")
        val INVALID_CONFIGURATION = MaxAdapterError(-5603, "Invalid Configuration")
        val INTERNAL_ERROR = MaxAdapterError(-5209, "Internal Error")
        val AD_DISPLAY_FAILED = MaxAdapterError(-4205, "Ad Display Failed")
    }
}
