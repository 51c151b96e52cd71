/*
 * Receives signal data as a string on success, or an AdError.
 */
package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError

interface MediationAdSignalCallback {
    fun onSignalAdSuccess(signalData: String)
    fun onSignalAdFailure(error: AdError)
}
