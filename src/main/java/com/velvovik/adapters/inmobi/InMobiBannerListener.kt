/*
 * Receives InMobi banner callbacks, wraps a loaded banner in InMobiBannerWrapper and reports it to
 * the pending request, then relays display events to the wrapper's listener. `request` is
 * one-shot: success and failure both clear it, so later load callbacks cannot report twice. `ad`
 * starts as the InMobiBannerAd that set it and is replaced by the wrapper on load.
 */
package com.velvovik.adapters.inmobi

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

class InMobiBannerListener : BannerAdEventListener() {

    var request: MediationBannerAdRequest? = null
    var ad: MediationAd? = null

    override fun onAdLoadSucceeded(view: InMobiBanner, info: AdMetaInfo) {
        // With no pending request, a load success is ignored, for example a second success after
        // the first one has been reported.
        val request = request ?: return
        this.request = null
        val ad = InMobiBannerWrapper(view)
        InMobiAdHelper.applyInfo(info, ad, request)
        this.ad = ad
        request.onSuccess(ad)
    }

    override fun onAdLoadFailed(view: InMobiBanner, error: InMobiAdRequestStatus) {
        // Load and fetch failures share one path, which reports to the request if any and then
        // clears both fields.
        onAdFetchFailed(view, error)
    }

    override fun onAdFetchFailed(view: InMobiBanner, error: InMobiAdRequestStatus) {
        this.request?.onFailure(InMobiAdHelper.toAdError(error))
        this.request = null
        this.ad = null
    }

    override fun onAdFetchSuccessful(view: InMobiBanner, info: AdMetaInfo) {
        // Only when InMobiAdHelper.tryApply returns true are the request and ad cleared, which
        // also makes later display events do nothing.
        if (InMobiAdHelper.tryApply(info, ad, request)) {
            this.request = null
            this.ad = null
        }
    }

    /**
     * Each display event is dropped if `ad` or its listener is null.
     */
    override fun onAdDismissed(view: InMobiBanner) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdDismissed(ad)
        }
    }

    override fun onAdDisplayed(view: InMobiBanner) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdShowed(ad)
        }
    }

    override fun onAdClicked(view: InMobiBanner, clickInfo: MutableMap<Any?, Any?>) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdClicked(ad)
        }
    }

    override fun onAdImpression(view: InMobiBanner) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdImpression(ad)
        }
    }
}
