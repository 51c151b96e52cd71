/*
 * Wraps a loaded Pangle banner for mediation: createView attaches this object as the banner's
 * interaction listener and returns the SDK's view with adaptive layout params. After that, SDK
 * click and show callbacks are forwarded to the mediation listener as clicks and impressions.
 */
package com.velvovik.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

internal class PangleBannerAd(ad: PAGBannerAd) : MediationAdBase(), MediationBannerAd,
    PAGBannerAdInteractionListener {

    private val bannerAd = ad

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Registered before the view is handed out, so SDK callbacks reach this object from the
        // first display.
        bannerAd.setAdInteractionListener(this)
        val bannerView = bannerAd.bannerView
        bannerView.layoutParams = request.createAdaptiveAdLayout()
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        bannerAd.destroy()
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdDismissed() {
    }

    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }
}
