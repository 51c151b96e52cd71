package com.velvovik.mediation.core

import com.cleversolutions.ads.AdError

/**
 * Receives the load result of a request.
 */
interface MediationAdLoadCallback {
    /**
     * The request comes back with the result, so one callback can serve several requests.
     */
    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd)
    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
}
