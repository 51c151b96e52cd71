/*
 * Wraps a loaded Pangle interstitial. showScreen first registers this object as the interaction
 * listener and then shows the ad in the listener's current activity. Clicks, dismissal and the
 * shown event are relayed to this ad's listener.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd

/**
 * Full-screen interstitial wrapper; the interaction listener is attached only when the ad is shown.
 */
internal class PangleInterstitialAd(ad: PAGInterstitialAd) : MediationAdBase(),
    MediationScreenAd, PAGInterstitialAdInteractionListener {

    private val interstitialAd = ad

    override fun showScreen(listener: MediationAdListener) {
        interstitialAd.setAdInteractionListener(this)
        interstitialAd.show(listener.contextService.activityOrNull)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    /**
     * Pangle's shown callback is reported as an impression, not as a show.
     */
    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }
}
