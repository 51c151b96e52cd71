package com.velvovik.adapters.inmobi

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus

internal object InMobiAdHelper {

    /**
     * The extras InMobi reads to tell which mediation, and which version of it, made the request.
     */
    fun extras(request: MediationAdUnitRequest): Map<String, String> {
        // The request is not read; every request gets the same extras.
        return mapOf("tp" to "c_cas", "tp-ver" to CAS.getSDKVersion())
    }

    /**
     * Copies the creative ID and price of the InMobi ad to the mediation ad. The precision follows
     * the same rule as the loaders: 1 for a bid-response load or a preload, 2 for a waterfall load.
     */
    fun applyInfo(info: AdMetaInfo, ad: MediationAd, request: MediationAdUnitRequest) {
        ad.creativeId = info.creativeID
        ad.costPerMille = info.bid
        // For example, a waterfall request that carries a bid response still gets precision 1.
        ad.revenuePrecision = if (request.bidResponse != null || request is MediationAdBidRequest) 1 else 2
    }

    /**
     * Completes a preload: a bid request without a bid response gets the bid ad as soon as InMobi
     * has fetched it, and its content is loaded later. Any other load waits for the load success,
     * so false is returned and nothing is changed.
     */
    fun tryApply(info: AdMetaInfo, ad: MediationAd?, request: MediationAdUnitRequest?): Boolean {
        // A bid request that already has a bid response is a bid-response load, so it waits for
        // the load success.
        if (ad == null || request !is MediationAdBidRequest || request.bidResponse != null) {
            return false
        }
        applyInfo(info, ad, request)
        // The info is applied before onSuccess so the callbacks see the creative id and price.
        request.onSuccess(ad)
        return true
    }

    fun toAdError(status: InMobiAdRequestStatus): AdError {
        return when (status.statusCode) {
            InMobiAdRequestStatus.StatusCode.NO_FILL -> AdError.NO_FILL
            InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE -> AdError.NO_CONNECTION
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT -> AdError.TIMEOUT
            // An invalid request maps to code 10 with InMobi's message. Other codes keep the
            // status code in the text.
            InMobiAdRequestStatus.StatusCode.REQUEST_INVALID -> AdError(10, status.message)
            else -> AdError(0, "${status.message} (InMobi ${status.statusCode})")
        }
    }
}
