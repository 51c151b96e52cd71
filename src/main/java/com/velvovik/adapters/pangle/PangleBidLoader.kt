package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.sdk.AdFormat

/**
 * Starts the Pangle load for the request's format at construction; the result comes back to
 * PangleBidAd. The bid response, when present, is the markup Pangle loads.
 */
internal class PangleBidLoader(request: MediationAdBidRequest) : PangleBidAd(request),
    MediationAdLoader {

    /**
     * Construction starts the load, so build this object only when a load is wanted.
     */
    init {
        // The user data is global in Pangle, so it is applied before the load starts.
        request.applyUserData()
        // The request's unit id is the Pangle slot id.
        val slotId = request.unitId
        val context = request.context
        // Sets the bid response as the markup of each format's request. A null response leaves the
        // markup null.
        fun <T : PAGRequest> T.withBid(): T = also { it.adMarkup = request.bidResponse }
        when (request.format) {
            // The banner size comes from the request viewed as a banner request.
            AdFormat.BANNER -> PAGBannerAd.loadAd(
                slotId,
                PAGBannerRequest(context, request.forBannerAd().getBannerSize()).withBid(),
                this
            )
            AdFormat.INTERSTITIAL -> PAGInterstitialAd.loadAd(
                slotId, PAGInterstitialRequest(context).withBid(), this
            )
            AdFormat.REWARDED -> PAGRewardedAd.loadAd(slotId, PAGRewardedRequest(context).withBid(), this)
            AdFormat.APP_OPEN -> PAGAppOpenAd.loadAd(slotId, PAGAppOpenRequest(context).withBid(), this)
            AdFormat.NATIVE -> PAGNativeAd.loadAd(slotId, PAGNativeRequest(context).withBid(), this)
        }
    }
}
