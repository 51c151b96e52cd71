package com.velvovik.internal.content

import android.content.Context
import com.cleversolutions.ads.AdError
import com.velvovik.internal.mediation.MediationData
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdSize
import com.velvovik.sdk.base.CASHandler
import java.util.UUID

/**
 * The request of a bid and of the content the won bid loads. Its run is the load timeout.
 *
 * @param loader the network loader that loadAdContent hands this request to
 * @param signalLoader loads the signal of the bid request and reports it to the callback
 */
class BidContentRequest(
    context: Context,
    format: AdFormat,
    unitId: String,
    adSize: AdSize = AdSize(320, 50),
    private val loader: ((BidContentRequest) -> Unit)? = null,
    private val signalLoader: ((MediationAdSignalCallback) -> Unit)? = null
) : AdUnitRequest(context, format, unitId, adSize), MediationAdContentRequest, MediationAdBidRequest, Runnable {

    @Volatile
    var price = 0.0
    /**
     * A new random id per request, until setMainRequest replaces it.
     */
    var trackingID: String = UUID.randomUUID().toString()
    var requestTime = 0L
    var serviceRef: MediationData? = null
    private var signalCallback: MediationAdSignalCallback? = null

    /**
     * The failure that is being handed to the load callbacks right now.
     */
    @Volatile
    var failureInDelivery: AdError? = null
        private set

    /**
     * Holds the same value as bidResponse, so setting one sets the other.
     */
    var adMarkup: String?
        get() = bidResponse
        set(value) {
            bidResponse = value
        }

    override val floor: Double
        get() = price

    /**
     * Gives milliseconds since requestTime. With requestTime still 0, it is the current wall-clock
     * time itself.
     */
    fun elapsedTime(): Long = System.currentTimeMillis() - requestTime

    /**
     * Events of the bid are tracked under the main request's tracking id.
     */
    fun setMainRequest(mainRequest: BidContentRequest) {
        trackingID = mainRequest.trackingID
    }

    fun setSignalCallback(callback: MediationAdSignalCallback) {
        signalCallback = callback
    }

    /**
     * Without a signal loader the signal is empty.
     */
    fun startSignalLoad() {
        val callback = signalCallback ?: return
        // With no callback set, nothing happens. With no loader, the callback gets an empty signal
        // at once.
        signalLoader?.invoke(callback) ?: callback.onSignalAdSuccess("")
    }

    fun notifyBidLoaded(unit: MediationAd, error: AdError?) {
        // A null error means success.
        if (error == null) onSuccess(unit) else onFailure(error)
    }

    fun cancelJob() {
        // Unschedules this request's run, the load timeout.
        CASHandler.remove(this)
    }

    override fun loadAdContent() {
        // Without a loader nothing loads, and only the timeout, if scheduled, ends the request.
        loader?.invoke(this)
    }

    /**
     * The content is loaded: the timeout is cancelled, the ad gets the bid's creative id when it
     * has none, and the billing call is sent once.
     */
    override fun onSuccess(ad: MediationAd) {
        // Cancelled first so the timeout cannot fail a request that already succeeded.
        cancelJob()
        if (ad.creativeId == null) ad.creativeId = getStrParameter("cas_bid_crid")
        (getParameter("cas_bid_bill") as? Runnable)?.let {
            // Cleared before the billing run is queued, so a second success does not bill again.
            setParameter("cas_bid_bill", null)
            CASHandler.work(it)
        }
        super.onSuccess(ad)
    }

    override fun onFailure(error: AdError) {
        cancelJob()
        // Set while the callbacks run, so a callback that gets this same error back can tell and
        // not fail it again.
        failureInDelivery = error
        try {
            super.onFailure(error)
        } finally {
            // Cleared even when a callback throws.
            failureInDelivery = null
        }
    }

    /**
     * The content load timed out.
     */
    override fun run() {
        // Reported as the shared TIMEOUT instance.
        onFailure(AdError.TIMEOUT)
    }
}
