package com.velvovik.internal.bidding

import android.util.Log
import com.cleversolutions.ads.AdError
import com.velvovik.internal.content.BidContentRequest
import com.velvovik.internal.http.HttpCallback
import com.velvovik.internal.http.HttpResult
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.mediation.MediationSettings
import com.velvovik.mediation.MediationLogger
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.debug

/**
 * A bidder whose bid and content load run through its own request, adRequest.
 */
abstract class BaseBidRequest(
    @JvmField val data: MediationData,
    @JvmField val adRequest: BidContentRequest
) : MediationAdBase(), MediationAdBid, MediationAdLoadCallback, HttpCallback, MediationLogger {

    @JvmField
    var adapter: MediationSettings? = null
    @JvmField
    var isNoticeBlocked = false
    @Volatile
    @JvmField
    var expireTime = 0L
    @JvmField
    var bidPrice = 0.0
    @JvmField
    var bidLevel = 0
    @JvmField
    var priority = 0
    @JvmField
    var lastResult: AdError? = null
    @JvmField
    var loadJob: Runnable? = null

    /**
     * For example, label "Banner" and unit "abc" give "Banner > Bid abc".
     */
    override val logTag: String
        get() = "${adRequest.format.label} > Bid ${adRequest.unitId}"

    override val bidResponse: String?
        get() = adRequest.adMarkup

    abstract val isAdCached: Boolean

    abstract fun requestBid(mainRequest: BidContentRequest, auctionId: String, price: Double)

    /**
     * Only the price and level are cleared; expiry, last result and markup stay.
     */
    open fun reset() {
        bidPrice = 0.0
        bidLevel = 0
    }

    /**
     * Rejects the bid with an OpenRTB loss reason: the loss notice is sent and the load fails.
     */
    fun failWithCode(reason: Int) {
        // The loss notice goes out with a zero price and level 0 before the load fails.
        noticeLoss(reason, 0.0, 0)
        adRequest.onFailure(AdError(0, "Bid rejected with loss reason $reason"))
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // A success clears the previous error.
        lastResult = null
    }

    /**
     * A failure leaves no markup cached; one that the request is not delivering already is handed
     * to its callbacks.
     */
    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        lastResult = error
        // The markup is cleared so the next load does not reuse the failed one.
        adRequest.adMarkup = null
        loadJob = null
        // Identity compare. When this error is already being delivered by adRequest.onFailure,
        // passing it back would run the callbacks again.
        if (adRequest.failureInDelivery !== error) adRequest.onFailure(error)
    }

    override fun onReceiveHttpResponse(result: HttpResult) {
        // Notice responses are only logged; they change no state.
        debug("Notice response ${result.code} ${result.error ?: ""}", Log.VERBOSE)
    }
}
