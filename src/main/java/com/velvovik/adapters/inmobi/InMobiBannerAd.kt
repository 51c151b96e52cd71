/*
 * Builds an InMobi banner for a mediation banner request and starts loading it in the constructor.
 * The banner sits in a FrameLayout sized by request.createAdLayout(), and its events go to an
 * InMobiBannerListener that holds the pending request. A bid response is loaded directly; a bid
 * request only preloads, and loadAdContent later redirects the listener to the content request and
 * finishes the load; any other request loads plainly.
 */
package com.velvovik.adapters.inmobi

import android.widget.FrameLayout
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.inmobi.ads.InMobiBanner

class InMobiBannerAd(request: MediationBannerAdRequest, placementId: Long) :
    MediationAdBase(),
    MediationAdBid,
    MediationAdLoader {
    /**
     * Created at declaration so init can wire the request and ad into it before any load starts.
     */
    private val eventListener = InMobiBannerListener()
    private val banner: InMobiBanner
    private val container: FrameLayout

    init {
        eventListener.ad = this
        eventListener.request = request
        val context = request.context
        banner = InMobiBanner(context, placementId)
        banner.setExtras(InMobiAdHelper.extras(request))
        // The banner is set to neither refresh automatically nor animate.
        banner.setEnableAutoRefresh(false)
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner.setListener(eventListener)
        container = FrameLayout(context)
        val layoutParams = request.createAdLayout()
        container.layoutParams = layoutParams
        // The banner child copies the container's width and height.
        container.addView(banner, FrameLayout.LayoutParams(layoutParams.width, layoutParams.height))
        val bid = request.bidResponse
        // Bidding requests only preload here; the content is loaded in loadAdContent
        if (bid != null) {
            // The two bidding paths set revenuePrecision to 1, and the direct load sets it to 2.
            revenuePrecision = 1
            banner.load(bid.encodeToByteArray())
        } else if (request is MediationAdBidRequest) {
            revenuePrecision = 1
            banner.getPreloadManager().preload()
        } else {
            revenuePrecision = 2
            banner.load()
        }
    }

    override fun loadAdContent(request: MediationAdContentRequest, bidFloor: Double, bidIndex: Int) {
        // The listener is redirected before loading, so the success or failure reaches the content
        // request instead of the bid request.
        eventListener.request = request.forBannerAd()
        CASHandler.main {
            banner.getPreloadManager().load()
        }
    }

    override val bidResponse: String? get() = "Not used"

    override fun noticeLoss(reason: Int, winnerPriceCPM: Double, bidIndex: Int) {

    }
}
