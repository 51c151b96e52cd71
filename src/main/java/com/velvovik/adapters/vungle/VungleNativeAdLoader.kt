/*
 * Starts loading a Vungle native ad as soon as an instance is constructed. It uses the UI context
 * if one exists, otherwise the request context, and applies the AdChoices position and start-muted
 * option. On success it wraps the ad in VungleNativeAdContent, moves the listener to that content
 * and settles the request; on failure it reports the error. Both paths clear the fields, so the
 * request is settled at most once, and show-time events are ignored here.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError

internal class VungleNativeAdLoader(
    request: MediationNativeAdRequest
) : MediationAdLoader, BaseAdListener {

    private var request: MediationNativeAdRequest?
    private var nativeAd: NativeAd?

    init {
        this.request = request
        val context = request.uiContext ?: request.context
        val nativeAd = NativeAd(context, request.unitId)
        nativeAd.adListener = this
        nativeAd.adOptionsPosition = request.adChoicesPlacement
        nativeAd.videoOptions.startMuted = request.isStartVideoMuted
        this.nativeAd = nativeAd
        nativeAd.load(request.bidResponse)
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        // Returns early if the request was already settled by an earlier callback.
        val request = this.request ?: return
        val nativeAd = this.nativeAd ?: return
        this.request = null
        this.nativeAd = null
        val nativeAdContent = VungleNativeAdContent(nativeAd)
        nativeAdContent.creativeId = nativeAd.creativeId
        // The listener is switched before onSuccess, so every event after handoff reaches the
        // content object rather than this loader.
        nativeAd.adListener = nativeAdContent
        request.onSuccess(nativeAdContent)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        request?.onFailure(toAdError(adError))
        // Dropping both references makes any later onAdLoaded return early.
        request = null
        nativeAd = null
    }

    override fun onAdClicked(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdEnd(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // Not Used
    }

    override fun onAdImpression(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // Not Used
    }

    override fun onAdStart(baseAd: BaseAd) {
        // Not Used
    }
}
