/*
 * Creates an InMobi interstitial for a mediation screen request and starts loading it in the
 * constructor, routing its events through an InMobiInterstitialListener. A bid response is loaded
 * directly; a bid request only preloads, and loadAdContent later redirects the listener and
 * completes the load; any other request loads plainly.
 */
package com.velvovik.adapters.inmobi

import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.base.CASHandler
import com.inmobi.ads.InMobiInterstitial

class InMobiInterstitialAd(request: MediationScreenAdRequest, placementId: Long) :
    MediationAdBase(),
    MediationAdBid,
    MediationAdLoader {

    private val eventListener = InMobiInterstitialListener()
    private val interstitial: InMobiInterstitial

    init {
        // Request and ad are set on the listener before the interstitial is built, so callbacks
        // raised by any load path find them.
        eventListener.request = request
        eventListener.ad = this
        interstitial = InMobiInterstitial(request.context, placementId, eventListener)
        interstitial.setExtras(InMobiAdHelper.extras(request))
        val bid = request.bidResponse
        // Bidding requests only preload here; the content is loaded in loadAdContent
        if (bid != null) {
            // The two bidding paths set revenuePrecision to 1, and the direct load sets it to 2.
            revenuePrecision = 1
            interstitial.load(bid.encodeToByteArray())
        } else if (request is MediationAdBidRequest) {
            revenuePrecision = 1
            interstitial.getPreloadManager().preload()
        } else {
            revenuePrecision = 2
            interstitial.load()
        }
    }

    override fun loadAdContent(request: MediationAdContentRequest, bidFloor: Double, bidIndex: Int) {
        // The listener is redirected before loading, so the result reaches the content request
        // instead of the bid request.
        eventListener.request = request.forScreenAd()
        CASHandler.main {
            interstitial.getPreloadManager().load()
        }
    }

    override val bidResponse: String? get() = "Not used"

    override fun noticeLoss(reason: Int, winnerPriceCPM: Double, bidIndex: Int) {

    }
}
