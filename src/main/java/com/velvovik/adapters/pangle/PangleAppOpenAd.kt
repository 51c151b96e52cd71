/*
 * Wraps a loaded Pangle app open ad. showScreen registers this object as the interaction listener
 * and then shows the ad in the listener's current activity. Clicks, dismissal and the shown event
 * then reach this ad's listener.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd

/**
 * App open wrapper; the interaction listener is attached only when the ad is shown.
 */
internal class PangleAppOpenAd(ad: PAGAppOpenAd) : MediationAdBase(),
    MediationScreenAd, PAGAppOpenAdInteractionListener {

    private val appOpenAd = ad

    override fun showScreen(listener: MediationAdListener) {
        appOpenAd.setAdInteractionListener(this)
        appOpenAd.show(listener.contextService.activityOrNull)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
        listener?.onAdDismissed(this)
    }

    /**
     * Pangle's shown callback is reported as an impression.
     */
    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }
}
