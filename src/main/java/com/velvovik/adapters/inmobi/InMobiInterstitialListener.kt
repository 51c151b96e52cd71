/*
 * Receives InMobi interstitial callbacks, wraps a loaded interstitial in InMobiInterstitialWrapper
 * for the pending request, and relays display, click, impression, dismissal, reward and
 * display-failure events to that ad's listener. `request` is one-shot: success and failure both
 * clear it. `ad` first holds the InMobiInterstitialAd that set it and is replaced by the wrapper
 * on load. Display events are dropped while `ad` or its listener is null.
 */
package com.velvovik.adapters.inmobi

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiInterstitialListener : InterstitialAdEventListener() {

    var request: MediationScreenAdRequest? = null
    var ad: MediationAd? = null

    override fun onAdLoadSucceeded(view: InMobiInterstitial, info: AdMetaInfo) {
        // A load success with no pending request is ignored, so a repeated success after the first
        // report does nothing.
        val request = request ?: return
        this.request = null
        val ad = InMobiInterstitialWrapper(view)
        InMobiAdHelper.applyInfo(info, ad, request)
        this.ad = ad
        request.onSuccess(ad)
    }

    override fun onAdLoadFailed(view: InMobiInterstitial, error: InMobiAdRequestStatus) {
        // Load failures reuse the fetch-failure path: report to the request if any, then clear
        // both fields.
        onAdFetchFailed(view, error)
    }

    override fun onAdFetchFailed(view: InMobiInterstitial, error: InMobiAdRequestStatus) {
        this.request?.onFailure(InMobiAdHelper.toAdError(error))
        this.request = null
        this.ad = null
    }

    override fun onAdFetchSuccessful(view: InMobiInterstitial, info: AdMetaInfo) {
        // Only a true result from InMobiAdHelper.tryApply clears the request and ad; after that,
        // display events are ignored.
        if (InMobiAdHelper.tryApply(info, ad, request)) {
            this.request = null
            this.ad = null
        }
    }

    override fun onAdDismissed(view: InMobiInterstitial) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdDismissed(ad)
        }
    }

    override fun onAdDisplayed(view: InMobiInterstitial, info: AdMetaInfo) {
        val ad = ad
        if (ad != null) {
            // The creative ID is set from the display info before onAdShowed, so the listener can
            // already read it.
            ad.creativeId = info.creativeID
            ad.listener?.onAdShowed(ad)
        }
    }

    override fun onAdDisplayFailed(view: InMobiInterstitial) {
        val ad = ad
        if (ad != null) {
            // Display failures carry code 0 with no message, because InMobi passes no error detail
            // here.
            ad.listener?.onAdFailedToShow(ad, AdError(0))
        }
    }

    override fun onAdClicked(view: InMobiInterstitial, clickInfo: MutableMap<Any?, Any?>) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdClicked(ad)
        }
    }

    /**
     * The rewards map is not read; any unlock becomes one onUserEarnedReward, which GoogleAdBridge
     * passes on only for the REWARDED format.
     */
    override fun onRewardsUnlocked(view: InMobiInterstitial, rewards: MutableMap<Any?, Any?>) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onUserEarnedReward(ad)
        }
    }

    override fun onAdImpression(view: InMobiInterstitial) {
        val ad = ad
        if (ad != null) {
            ad.listener?.onAdImpression(ad)
        }
    }
}
